// Stand-in for Cobblemon's profile transform types.
package com.cobblemon.mod.common.client.gui;

public enum ProfileTransformType {
    PROFILE
}
