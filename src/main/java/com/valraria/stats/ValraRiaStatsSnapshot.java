/*
 * Builds an ordered list of titled sections, each holding label and formatted value strings read
 * from the stats tracker, for the stats screen to turn into display lines. fromTracker reads each
 * stat by key from the tracker instance, formats counts and money with the compact helper and
 * ratios with the rate and average helpers, and groups them into four sections. The section list
 * and every line list are copied into unmodifiable lists, so a snapshot does not change once
 * built. A new snapshot must be taken to see newer values.
 */
package com.valraria.stats;

import java.math.BigDecimal;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class ValraRiaStatsSnapshot {
    /**
     * Copied in the constructor, so later changes to the caller's list do not reach it.
     */
    private final List<Section> sections;

    private ValraRiaStatsSnapshot(List<Section> sections) {
        this.sections = List.copyOf(sections);
    }

    public List<Section> sections() {
        return this.sections;
    }

    /**
     * Each call re-reads the tracker, so the values are those current when the screen laid itself
     * out. All 27 keys are read up front, which lets the rate and average rows combine two stats
     * each.
     */
    public static ValraRiaStatsSnapshot fromTracker() {
        var witnessed = ValraRiaStatsTracker.INSTANCE.getStat("legendary_spawns_witnessed");
        var obtained = ValraRiaStatsTracker.INSTANCE.getStat("legendary_spawns_obtained");
        var roamingWitnessed = ValraRiaStatsTracker.INSTANCE.getStat("roaming_legends_witnessed");
        var roamingGotten = ValraRiaStatsTracker.INSTANCE.getStat("roaming_legends_gotten");
        var scamPartiesWitnessed = ValraRiaStatsTracker.INSTANCE.getStat("scam_parties_witnessed");
        var triviaWins = ValraRiaStatsTracker.INSTANCE.getStat("trivia_wins");
        var pokemonCaught = ValraRiaStatsTracker.INSTANCE.getStat("pokemon_caught");
        var eggsBred = ValraRiaStatsTracker.INSTANCE.getStat("eggs_bred");
        var eggsHatched = ValraRiaStatsTracker.INSTANCE.getStat("eggs_hatched");
        var raidsCompleted = ValraRiaStatsTracker.INSTANCE.getStat("raids_completed");
        var raidsTop3Finishes = ValraRiaStatsTracker.INSTANCE.getStat("raids_top_3_finishes");
        var raidsAveragePosition = ValraRiaStatsTracker.INSTANCE.getStat("raids_average_position");
        var totalShopsMoneyMade = ValraRiaStatsTracker.INSTANCE.getStat("total_shops_money_made");
        var totalShopsMoneySpent = ValraRiaStatsTracker.INSTANCE.getStat("total_shops_money_spent");
        var totalGtsTaxesPaid = ValraRiaStatsTracker.INSTANCE.getStat("total_gts_taxes_paid");
        var totalGtsMoneyMadeOnline = ValraRiaStatsTracker.INSTANCE.getStat("total_gts_money_made_online");
        var totalChestshopMoneyMadeOnline = ValraRiaStatsTracker.INSTANCE.getStat("total_chestshop_money_made_online");
        var totalChestshopMoneySpentOnline = ValraRiaStatsTracker.INSTANCE.getStat("total_chestshop_money_spent_online");
        var totalStsMoneyMade = ValraRiaStatsTracker.INSTANCE.getStat("total_sts_money_made");
        var totalPayMoneyReceived = ValraRiaStatsTracker.INSTANCE.getStat("total_pay_money_received");
        var totalPayMoneySent = ValraRiaStatsTracker.INSTANCE.getStat("total_pay_money_sent");
        var totalVoteCratesOpened = ValraRiaStatsTracker.INSTANCE.getStat("total_vote_crates_opened");
        var totalVoteCrateLegendaryKeys = ValraRiaStatsTracker.INSTANCE.getStat("total_vote_crate_legendary_keys");
        var totalVoteCrateSpecialTextureKeys = ValraRiaStatsTracker.INSTANCE.getStat("total_vote_crate_special_texture_keys");
        var totalRaidCratesOpened = ValraRiaStatsTracker.INSTANCE.getStat("total_raid_crates_opened");
        var totalRaidCrateLegendaryKeys = ValraRiaStatsTracker.INSTANCE.getStat("total_raid_crate_legendary_keys");
        var totalRaidCrateSpecialTextureKeys = ValraRiaStatsTracker.INSTANCE.getStat("total_raid_crate_special_texture_keys");

        // Section and line order here is the display order. Each rate row puts "1 in " before the
        // helper's result, so 50 witnessed and 3 obtained show "1 in 16.67", and none obtained
        // shows "1 in --". The average raid position is gated on raids completed, not on its own
        // value.
        return new ValraRiaStatsSnapshot(List.of(
                new Section("Legendaries", List.of(
                        new StatLine("Legend spawns witnessed", formatCompactNumber(witnessed)),
                        new StatLine("Legend spawns gotten", formatCompactNumber(obtained)),
                        new StatLine("Legend spawns gotten rate", "1 in " + ValraRiaStatsScreenSupport.legendaryRate(witnessed, obtained)),
                        new StatLine("Roaming Legends witnessed", formatCompactNumber(roamingWitnessed)),
                        new StatLine("Roaming Legends gotten", formatCompactNumber(roamingGotten)),
                        new StatLine("Roaming Legends gotten rate", "1 in " + ValraRiaStatsScreenSupport.legendaryRate(roamingWitnessed, roamingGotten))
                )),
                new Section("Economy", List.of(
                        new StatLine("/shops money made", formatCurrencyLike(totalShopsMoneyMade)),
                        new StatLine("/shops money spent", formatCurrencyLike(totalShopsMoneySpent)),
                        new StatLine("Total GTS taxes paid", formatCurrencyLike(totalGtsTaxesPaid)),
                        new StatLine("GTS money made while online", formatCurrencyLike(totalGtsMoneyMadeOnline)),
                        new StatLine("ChestShop money made while online", formatCurrencyLike(totalChestshopMoneyMadeOnline)),
                        new StatLine("ChestShop money spent", formatCurrencyLike(totalChestshopMoneySpentOnline)),
                        new StatLine("STS money made", formatCurrencyLike(totalStsMoneyMade)),
                        new StatLine("/pay money received", formatCurrencyLike(totalPayMoneyReceived)),
                        new StatLine("/pay money sent", formatCurrencyLike(totalPayMoneySent))
                )),
                new Section("Miscellaneous", List.of(
                        new StatLine("Raids completed", formatCompactNumber(raidsCompleted)),
                        new StatLine("Top 3 raid finishes", formatCompactNumber(raidsTop3Finishes)),
                        new StatLine("Average raid position", ValraRiaStatsScreenSupport.averagePosition(raidsCompleted, raidsAveragePosition)),
                        new StatLine("Pokemon caught", formatCompactNumber(pokemonCaught)),
                        new StatLine("Eggs bred", formatCompactNumber(eggsBred)),
                        new StatLine("Eggs hatched", formatCompactNumber(eggsHatched)),
                        new StatLine("Trivia Wins", formatCompactNumber(triviaWins)),
                        new StatLine("Scam parties witnessed", formatCompactNumber(scamPartiesWitnessed))
                )),
                new Section("Crates", List.of(
                        new StatLine("Vote Crates opened", formatCompactNumber(totalVoteCratesOpened)),
                        new StatLine("Vote Crate Leg Keys", formatCompactNumber(totalVoteCrateLegendaryKeys)),
                        new StatLine("Vote Crate Tex Key", formatCompactNumber(totalVoteCrateSpecialTextureKeys)),
                        new StatLine("Raid Crates opened", formatCompactNumber(totalRaidCratesOpened)),
                        new StatLine("Raid Crate Leg Keys", formatCompactNumber(totalRaidCrateLegendaryKeys)),
                        new StatLine("Raid Crate Tex Key", formatCompactNumber(totalRaidCrateSpecialTextureKeys))
                ))
        ));
    }

    /**
     * Money values go through the currency helper, which gives the same compact form as counts,
     * e.g. 2,500 shows as 2.5k.
     */
    private static String formatCurrencyLike(BigDecimal value) {
        return ValraRiaStatsScreenSupport.currency(value);
    }

    /**
     * Counts use the compact form, so 12,345 becomes 12.3k and 7 stays 7.
     */
    private static String formatCompactNumber(BigDecimal value) {
        return ValraRiaStatsScreenSupport.compact(value);
    }

    @Environment(EnvType.CLIENT)
    public record Section(String title, List<StatLine> lines) {
        /**
         * The compact constructor copies the line list, so a section stays unmodifiable even when
         * built from a mutable list; List.copyOf also throws on a null list or null elements.
         */
        public Section {
            lines = List.copyOf(lines);
        }
    }

    /**
     * A label and a preformatted value string; the screen turns each one into a row with the value
     * right-aligned.
     */
    @Environment(EnvType.CLIENT)
    public record StatLine(String label, String value) {
    }
}
