// Stand-in for Cobblemon's form data: its aspects.
package com.cobblemon.mod.common.pokemon;

import java.util.List;

public record FormData(List<String> getAspects) {
}
