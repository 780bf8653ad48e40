/*
 * Builds a scrollable settings form with three pages: notification rules (with a per-rule sound
 * editor), HUD options, and miscellaneous toggles. method_25426 rebuilds the whole screen from
 * scratch. It empties the label, tooltip and widget lists, then threads a running y through
 * add...Row helpers that each return the next row's y, then computes maxScroll and places the
 * widgets. Most click handlers write to the shared config, call
 * ValraRiaConfigManager.INSTANCE.save() and then method_25426 again, so button text and labels
 * show the new values. Rows keep an unscrolled base y; updateScrollLayout, the label loop in
 * method_25394 and the tooltip lookup subtract scrollOffset and skip anything outside the content
 * band. Clean HUD preview skips the background and panels and zeroes the menu blur option, which
 * restoreMenuBlur puts back.
 */
package com.valraria;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3675;
import net.minecraft.class_4185;
import net.minecraft.class_437;

/**
 * The class is annotated for the client environment only. It keeps the screen it was opened from
 * in parent, and the Done button hands that screen back through method_1507.
 */
@Environment(EnvType.CLIENT)
public class SimpleConfigScreen extends class_437 {
	/**
	 * Anchors are fractions of the screen from 0 to 1, and adjustAnchor clamps them to that range,
	 * so 100 clicks of this step cross the full width or height.
	 */
	private static final float ANCHOR_STEP = 0.01F;
	/**
	 * Alpha is clamped to 0..1 by adjustAlpha, so 20 clicks go from fully transparent to fully
	 * opaque.
	 */
	private static final float ALPHA_STEP = 0.05F;
	/**
	 * adjustScale clamps scale to 0.25..2.0, so about 35 clicks cover the range; the clamp absorbs
	 * any float drift at the ends.
	 */
	private static final float SCALE_STEP = 0.05F;
	/**
	 * Volume changes by a tenth per click. It is clamped to
	 * NotificationManager.MIN_SOUND_VOLUME..MAX_SOUND_VOLUME and shown with one decimal.
	 */
	private static final float SOUND_VOLUME_STEP = 0.1F;
	/**
	 * contentLeft is the screen centre minus 180, which is half of this width, so the column of
	 * rows is centred horizontally.
	 */
	private static final int SECTION_WIDTH = 360;
	/**
	 * Height of every row widget, and the height labels use when they are culled against the
	 * content band.
	 */
	private static final int ROW_HEIGHT = 20;
	/**
	 * Rows advance by 24 while widgets are 20 tall, which leaves a 4 pixel gap between rows. Page
	 * labels advance by ROW_HEIGHT instead.
	 */
	private static final int ROW_GAP = 24;
	/**
	 * The content band starts at HEADER_HEIGHT + 4 = 58. This leaves room for the tabs at y 18..38
	 * and the page title drawn at y 40.
	 */
	private static final int HEADER_HEIGHT = 54;
	/**
	 * contentBottom is height - 34 - 6. The footer holds the Done/Back button at height - 26.
	 */
	private static final int FOOTER_HEIGHT = 34;
	/**
	 * Inset below contentTop before the first row and after the last row. It also sets the margin
	 * the panels and the scroll hit area extend beyond the column.
	 */
	private static final int CONTENT_PADDING = 8;
	/**
	 * Pixels scrolled per wheel notch: a scrollY of 1.0 moves scrollOffset by 18, and 1.5 moves it
	 * by Math.round(27.0) = 27.
	 */
	private static final int SCROLL_STEP = 18;
	private static final int SCROLLBAR_WIDTH = 6;
	/**
	 * Array order sets the cycle order used by getNextSoundPresetId, which wraps from the last
	 * entry to the first. Entry 0 is also the id that normalizeSoundEventId returns for a null or
	 * blank sound id.
	 */
	private static final SoundPreset[] NOTIFICATION_SOUND_PRESETS = new SoundPreset[] {
		new SoundPreset("Bell", "minecraft:block.bell.use"),
		new SoundPreset("Note Bell", "minecraft:block.note_block.bell"),
		new SoundPreset("Level Up", "minecraft:entity.player.levelup"),
		new SoundPreset("Pling", "minecraft:block.note_block.pling"),
		new SoundPreset("Chime", "minecraft:block.note_block.chime"),
		new SoundPreset("Bit", "minecraft:block.note_block.bit"),
		new SoundPreset("Cow Bell", "minecraft:block.note_block.cow_bell"),
		new SoundPreset("Beacon", "minecraft:block.beacon.activate"),
		new SoundPreset("Portal", "minecraft:block.portal.trigger"),
		new SoundPreset("Firework", "minecraft:entity.firework_rocket.twinkle"),
		new SoundPreset("Anvil", "minecraft:block.anvil.land"),
		new SoundPreset("Villager Yes", "minecraft:entity.villager.yes"),
		new SoundPreset("Villager No", "minecraft:entity.villager.no"),
		new SoundPreset("UI Click", "minecraft:ui.button.click")
	};
	/**
	 * Array order sets the order colours are cycled in, and the last entry wraps to the first.
	 * Colours are plain 24-bit RGB, so a stored value with extra high bits never matches a preset.
	 */
	private static final PresetColor[] MAIN_HUD_COLOR_PRESETS = new PresetColor[] {
		new PresetColor("White", 0xFFFFFF),
		new PresetColor("Light Gray", 0xD8D8D8),
		new PresetColor("Gray", 0x777777),
		new PresetColor("Yellow", 0xFFFF55),
		new PresetColor("Gold", 0xFFE08A),
		new PresetColor("Orange", 0xFFAA55),
		new PresetColor("Red", 0xFF5555),
		new PresetColor("Pink", 0xFF7AA2),
		new PresetColor("Green", 0x55FF55),
		new PresetColor("Aqua", 0x55FFFF),
		new PresetColor("Blue", 0x6FA8FF)
	};

	/**
	 * Screen passed to method_1507 when Done is pressed outside the sound editor.
	 */
	private final class_437 parent;
	/**
	 * Selected tab. It lives in a field, so it survives each rebuild in method_25426.
	 */
	private ConfigPage currentPage = ConfigPage.NOTIFICATIONS;
	/**
	 * Each expanded flag holds one collapsible section open across rebuilds. Each section header
	 * click flips its own flag and rebuilds the screen.
	 */
	private boolean notificationRulesExpanded = false;
	/**
	 * When non-null on the Notifications page, only the sound editor for this option is built, and
	 * the footer button reads Back instead of Done.
	 */
	private NotificationManager.NotificationOption editingNotificationSound = null;
	private boolean hudPositioningExpanded = false;
	private boolean hudSizesExpanded = false;
	private boolean hudBackgroundExpanded = false;
	private boolean mainHudExpanded = false;
	private boolean legendDetailsHudExpanded = false;
	private boolean tasksCooldownHudExpanded = false;
	private boolean serverTimerHudExpanded = false;
	/**
	 * Set by the HUD Details Key button. While it is true, method_25404 takes the next key press
	 * for the key binding instead of passing it on.
	 */
	private boolean waitingForHudDetailsKey = false;
	/**
	 * Screen-only state that is never saved. It is shared by the three Clean HUD Preview rows, so
	 * switching it in one section shows in the others after a rebuild.
	 */
	private boolean cleanHudPreview = false;
	/**
	 * Menu blur value saved when clean preview turns on. null means there is nothing to restore.
	 */
	private Integer previousMenuBlur = null;
	/**
	 * Kept within 0..maxScroll. Scrolling, dragging and each rebuild clamp it.
	 */
	private int scrollOffset = 0;
	/**
	 * How far the content overflows the band. 0 means no scrolling and no scrollbar.
	 */
	private int maxScroll = 0;
	/**
	 * Scrollbar geometry is cached by renderScrollbar on each frame. isMouseOverScrollbar and
	 * updateScrollFromMouse read it, so they work from the last drawn frame.
	 */
	private int scrollbarX1;
	private int scrollbarX2;
	private int scrollbarTop;
	private int scrollbarBottom;
	private int scrollbarThumbTop;
	private int scrollbarThumbBottom;
	/**
	 * True from a left press on the scrollbar until the left button is released. While true, drag
	 * events move the content even when the pointer has left the bar.
	 */
	private boolean draggingScrollbar = false;
	/**
	 * Distance from the thumb top to the point where it was grabbed, so the thumb does not jump
	 * under the cursor while dragging.
	 */
	private int scrollbarDragOffset = 0;
	/**
	 * Content bounds are recomputed at the start of every method_25426 from the current screen
	 * size.
	 */
	private int contentLeft;
	private int contentTop;
	private int contentBottom;
	private int contentHeight;
	/**
	 * The next three lists are filled by the row helpers during method_25426 and emptied at its
	 * start. Each entry holds an unscrolled base y.
	 */
	private final List<LabelLine> labels = new ArrayList<>();
	private final List<TooltipRegion> tooltipRegions = new ArrayList<>();
	private final List<ScrollableWidget> scrollableWidgets = new ArrayList<>();

	/**
	 * Sets the fixed title text and stores the parent screen.
	 */
	protected SimpleConfigScreen(class_437 parent) {
		super(class_2561.method_43470("ValraRia by Example_Author"));
		this.parent = parent;
	}

	public boolean isCleanHudPreview() {
		return this.cleanHudPreview;
	}

	/**
	 * Static check that reads field_1755 of class_310.method_1551() and is true only when that is
	 * a SimpleConfigScreen with clean preview on. Callers can use it without holding a reference
	 * to the screen.
	 */
	public static boolean isCleanHudPreviewActive() {
		class_310 minecraft = class_310.method_1551();
		return minecraft.field_1755 instanceof SimpleConfigScreen configScreen && configScreen.isCleanHudPreview();
	}

	@Override
	public void method_25432() {
		// The blur setting is put back before super runs, so the zeroed value from clean preview
		// does not outlast this screen.
		this.restoreMenuBlur();
		super.method_25432();
	}

	@Override
	protected void method_25426() {
		// All row lambdas below capture this config object and read or write its fields directly.
		ValraRiaConfig config = ValraRiaConfigManager.INSTANCE.getConfig();
		this.method_37067();
		// Every rebuild adds all labels, tooltips and widgets again. Without these clears, entries
		// from earlier builds would pile up and be drawn twice.
		this.labels.clear();
		this.tooltipRegions.clear();
		this.scrollableWidgets.clear();

		// With a width of 854, contentLeft is 427 - 180 = 247. Every row offset below is relative
		// to this value.
		this.contentLeft = this.field_22789 / 2 - 180;
		this.contentTop = HEADER_HEIGHT + 4;
		this.contentBottom = this.field_22790 - FOOTER_HEIGHT - 6;
		// With a height of 480, contentBottom is 480 - 34 - 6 = 440 and contentHeight is 440 - 58
		// = 382. Math.max keeps it at 0 on very short windows.
		this.contentHeight = Math.max(0, this.contentBottom - this.contentTop);

		// Tabs are added before the rows and are never put into scrollableWidgets, so they stay
		// fixed in the header.
		this.addHeaderTabs();

		// y is an unscrolled base coordinate starting at 66. Each helper returns the y for the
		// next row.
		int y = this.contentTop + CONTENT_PADDING;
		// The sound editor replaces the whole Notifications page until Back clears
		// editingNotificationSound.
		if (this.currentPage == ConfigPage.NOTIFICATIONS && this.editingNotificationSound != null) {
			y = this.addNotificationSoundEditor(this.editingNotificationSound, y);
		} else if (this.currentPage == ConfigPage.NOTIFICATIONS) {
			y = this.addPageLabel("General Settings", y);
			y = this.addToggleRow("Enable Notifications:", () -> config.notifications.enabled,
				value -> config.notifications.enabled = value,
				"Disable to turn off all notifications from this mod.", true, y);
			y = this.addToggleRow("Disable All Notification Sounds:", () -> config.notifications.disableAllSounds,
				value -> config.notifications.disableAllSounds = value,
				"Mutes all notification sounds while still allowing notification messages.", true, y);
			// Each section header's handler only flips its flag and rebuilds, and the rebuild then
			// adds or omits the section's rows.
			y = this.addSectionHeader("Notification Rules", this.notificationRulesExpanded,
				y, button -> {
					this.notificationRulesExpanded = !this.notificationRulesExpanded;
					this.method_25426();
				});
			if (this.notificationRulesExpanded) {
				// One row is added per option NotificationManager reports, in the order it returns
				// them.
				for (NotificationManager.NotificationOption option : NotificationManager.INSTANCE.getNotificationOptions()) {
					y = this.addNotificationRuleRow(option, y);
				}
			}
		} else if (this.currentPage == ConfigPage.HUDS) {
			y = this.addPageLabel("General Settings", y);
			y = this.addToggleRow("Show Main HUD:", () -> config.huds.mainHudEnabled,
				value -> config.huds.mainHudEnabled = value,
				"Shows the main reminder HUD with your main timers and counters.", true, y);
			y = this.addToggleRow("Show Tasks Cooldown HUD:", () -> config.huds.cooldownHudEnabled,
				value -> config.huds.cooldownHudEnabled = value,
				"Shows the Tasks Cooldown HUD that shows you when daily or weekly tasks are ready and gives extra details while the HUD details key is held.", true, y);
			// Boolean.TRUE.equals makes a null value read as OFF. This getter pattern is used for
			// every field read this way.
			y = this.addToggleRow("Show Server Timer HUD:", () -> Boolean.TRUE.equals(config.huds.timerHudEnabled),
				value -> config.huds.timerHudEnabled = value,
				"Shows active server timers for started raids, item clears, and restarts.", true, y);
			y = this.addToggleRow("Show Raid Tracker HUD:", () -> config.huds.raidTrackerHudEnabled,
				value -> config.huds.raidTrackerHudEnabled = value,
				"Shows the raid damage HUD while a custom server raid is active and chat messages are being received.", true, y);
			y = this.addToggleRow("Show Legend Details HUD:", () -> config.huds.detailsHudEnabled,
				value -> config.huds.detailsHudEnabled = value,
				"Shows the legend details HUD with details about the next legendary spawn, per default only while the HUD details key is held.", true, y);
			// The button label comes from getHudDetailsKeyButtonText. The click sets waiting mode
			// and rebuilds, so the label changes to the prompt.
			y = this.addButtonRow("HUD Details Key:", this::getHudDetailsKeyButtonText,
				() -> {
					this.waitingForHudDetailsKey = true;
					this.method_25426();
				},
				"Click, then press the key you want to use for HUD details. Press Escape to cancel.", y, 110);
			y = this.addSectionHeader("HUD Position", this.hudPositioningExpanded, y, button -> {
				this.hudPositioningExpanded = !this.hudPositioningExpanded;
				this.method_25426();
			});
			if (this.hudPositioningExpanded) {
				// persist is false, so this toggle only changes screen state through
				// setCleanHudPreview and writes nothing to the config file.
				y = this.addToggleRow("Clean HUD Preview:", () -> this.cleanHudPreview,
					this::setCleanHudPreview,
					"Temporarily hides the blurred background and gray panels on this screen so the HUDs are easier to line up.", false, y);
				// Each anchor pair row shows separate X and Y steppers. Clicking a value resets it
				// to the default constant passed here.
				y = this.addAnchorPairRow("Main HUD Position:", () -> config.huds.mainXAnchor, value -> config.huds.mainXAnchor = value,
					() -> config.huds.mainYAnchor, value -> config.huds.mainYAnchor = value, ValraRiaConfig.DEFAULT_MAIN_X_ANCHOR, ValraRiaConfig.DEFAULT_MAIN_Y_ANCHOR,
					"Moves the main HUD using fractions of the screen. X is left to right and Y is top to bottom.", y);
				y = this.addAnchorPairRow("Legend Details HUD Position:", () -> config.huds.detailsXAnchor, value -> config.huds.detailsXAnchor = value,
					() -> config.huds.detailsYAnchor, value -> config.huds.detailsYAnchor = value, ValraRiaConfig.DEFAULT_DETAILS_X_ANCHOR, ValraRiaConfig.DEFAULT_DETAILS_Y_ANCHOR,
					"Moves the legend details HUD that appears while the details key is held.", y);
				y = this.addAnchorPairRow("Cooldown HUD Position:", () -> config.huds.cooldownXAnchor, value -> config.huds.cooldownXAnchor = value,
					() -> config.huds.cooldownYAnchor, value -> config.huds.cooldownYAnchor = value, ValraRiaConfig.DEFAULT_COOLDOWN_X_ANCHOR, ValraRiaConfig.DEFAULT_COOLDOWN_Y_ANCHOR,
					"Moves the Tasks Cooldown HUD that lists ready tasks and cooldown details.", y);
				y = this.addAnchorPairRow("Server Timer HUD Position:", () -> config.huds.timerXAnchor, value -> config.huds.timerXAnchor = value,
					() -> config.huds.timerYAnchor, value -> config.huds.timerYAnchor = value, ValraRiaConfig.DEFAULT_TIMER_X_ANCHOR, ValraRiaConfig.DEFAULT_TIMER_Y_ANCHOR,
					"Moves the server timer HUD that shows active raid, item clear, and restart timers.", y);
				y = this.addAnchorPairRow("Raid Tracker HUD Position:", () -> config.huds.raidTrackerXAnchor, value -> config.huds.raidTrackerXAnchor = value,
					() -> config.huds.raidTrackerYAnchor, value -> config.huds.raidTrackerYAnchor = value, ValraRiaConfig.DEFAULT_RAID_TRACKER_X_ANCHOR, ValraRiaConfig.DEFAULT_RAID_TRACKER_Y_ANCHOR,
					"Moves the raid damage HUD that appears while a custom raid is active.", y);
			}
			// Four extra pixels before each later section header, added whether or not the
			// previous section is expanded.
			y += 4;
			y = this.addSectionHeader("HUD Sizes", this.hudSizesExpanded, y, button -> {
				this.hudSizesExpanded = !this.hudSizesExpanded;
				this.method_25426();
			});
			if (this.hudSizesExpanded) {
				y = this.addToggleRow("Clean HUD Preview:", () -> this.cleanHudPreview,
					this::setCleanHudPreview,
					"Temporarily hides the blurred background and gray panels on this screen so the HUDs are easier to line up.", false, y);
				y = this.addScaleRow("Main HUD Size:", () -> config.huds.mainHudScale, value -> config.huds.mainHudScale = value,
					ValraRiaConfig.DEFAULT_MAIN_HUD_SCALE, "Adjusts the scale of the main HUD.", y);
				y = this.addScaleRow("Legend Details HUD Size:", () -> config.huds.detailsHudScale, value -> config.huds.detailsHudScale = value,
					ValraRiaConfig.DEFAULT_DETAILS_HUD_SCALE, "Adjusts the scale of the legend details HUD.", y);
				y = this.addScaleRow("Cooldown HUD Size:", () -> config.huds.cooldownHudScale, value -> config.huds.cooldownHudScale = value,
					ValraRiaConfig.DEFAULT_COOLDOWN_HUD_SCALE, "Adjusts the scale of the Tasks Cooldown HUD.", y);
				y = this.addScaleRow("Server Timer HUD Size:", () -> config.huds.timerHudScale, value -> config.huds.timerHudScale = value,
					ValraRiaConfig.DEFAULT_TIMER_HUD_SCALE, "Adjusts the scale of the server timer HUD.", y);
				y = this.addScaleRow("Raid Tracker HUD Size:", () -> config.huds.raidTrackerHudScale, value -> config.huds.raidTrackerHudScale = value,
					ValraRiaConfig.DEFAULT_RAID_TRACKER_HUD_SCALE, "Adjusts the scale of the raid damage HUD.", y);
			}
			y += 4;
			y = this.addSectionHeader("HUD Background", this.hudBackgroundExpanded, y, button -> {
				this.hudBackgroundExpanded = !this.hudBackgroundExpanded;
				this.method_25426();
			});
			if (this.hudBackgroundExpanded) {
				y = this.addToggleRow("Clean HUD Preview:", () -> this.cleanHudPreview,
					this::setCleanHudPreview,
					"Temporarily hides the blurred background and gray panels on this screen so the HUDs are easier to line up.", false, y);
				y = this.addHudBackgroundRow("Main HUD Background:", () -> config.huds.mainHudBackgroundEnabled,
					value -> config.huds.mainHudBackgroundEnabled = value,
					() -> config.huds.mainHudBackgroundAlpha, value -> config.huds.mainHudBackgroundAlpha = value,
					"Enables a black background behind the main HUD and controls its transparency.", y);
				y = this.addHudBackgroundRow("Legend Details HUD Background:", () -> config.huds.detailsHudBackgroundEnabled,
					value -> config.huds.detailsHudBackgroundEnabled = value,
					() -> config.huds.detailsHudBackgroundAlpha, value -> config.huds.detailsHudBackgroundAlpha = value,
					"Enables a black background behind the legend details HUD and controls its transparency.", y);
				y = this.addHudBackgroundRow("Cooldown HUD Background:", () -> config.huds.cooldownHudBackgroundEnabled,
					value -> config.huds.cooldownHudBackgroundEnabled = value,
					() -> config.huds.cooldownHudBackgroundAlpha, value -> config.huds.cooldownHudBackgroundAlpha = value,
					"Enables a black background behind the Tasks Cooldown HUD and controls its transparency.", y);
				y = this.addHudBackgroundRow("Server Timer HUD Background:", () -> Boolean.TRUE.equals(config.huds.timerHudBackgroundEnabled),
					value -> config.huds.timerHudBackgroundEnabled = value,
					() -> config.huds.timerHudBackgroundAlpha, value -> config.huds.timerHudBackgroundAlpha = value,
					"Enables a black background behind the server timer HUD and controls its transparency.", y);
				y = this.addHudBackgroundRow("Raid Tracker HUD Background:", () -> config.huds.raidTrackerHudBackgroundEnabled,
					value -> config.huds.raidTrackerHudBackgroundEnabled = value,
					() -> config.huds.raidTrackerHudBackgroundAlpha, value -> config.huds.raidTrackerHudBackgroundAlpha = value,
					"Enables a black background behind the raid damage HUD and controls its transparency.", y);
			}
			y += 4;
			y = this.addSectionHeader("Main HUD", this.mainHudExpanded, y, button -> {
				this.mainHudExpanded = !this.mainHudExpanded;
				this.method_25426();
			});
			if (this.mainHudExpanded) {
				y = this.addColorCycleRow("Normal Color:", () -> config.huds.mainHudNormalColor, value -> config.huds.mainHudNormalColor = value,
					ValraRiaConfig.DEFAULT_MAIN_HUD_NORMAL_COLOR, "Used for the main HUD's normal text color, like regular timers and time displays.", y);
				y = this.addColorCycleRow("Unknown Color:", () -> config.huds.mainHudUnknownColor, value -> config.huds.mainHudUnknownColor = value,
					ValraRiaConfig.DEFAULT_MAIN_HUD_UNKNOWN_COLOR, "Used when a main HUD value is not known yet, like STS or Egg before the first trigger.", y);
				y = this.addColorCycleRow("Ready Soon Color:", () -> config.huds.mainHudSoonColor, value -> config.huds.mainHudSoonColor = value,
					ValraRiaConfig.DEFAULT_MAIN_HUD_SOON_COLOR, "Used when main HUD timers are approaching readiness, like STS, Egg, Vote Party, and Legendary.", y);
				y = this.addColorCycleRow("Urgent / Ready Color:", () -> config.huds.mainHudUrgentColor, value -> config.huds.mainHudUrgentColor = value,
					ValraRiaConfig.DEFAULT_MAIN_HUD_URGENT_COLOR, "Used when main HUD timers are urgent or ready.", y);
				y = this.addToggleRow("Show STS Entry:", () -> config.huds.mainHudStsVisible,
					value -> config.huds.mainHudStsVisible = value, "Shows the STS timer line in the main HUD.", true, y);
				y = this.addToggleRow("Show Daycare Entry:", () -> config.huds.mainHudDaycareVisible,
					value -> config.huds.mainHudDaycareVisible = value, "Shows the daycare timer line in the main HUD. This is not exact as the egg can be ready faster than the 20 minute timer, but useful to keep an eye on the daycare progress.", true, y);
				y = this.addToggleRow("Show Legendary Entry:", () -> config.huds.mainHudLegendaryVisible,
					value -> config.huds.mainHudLegendaryVisible = value, "Shows the legendary countdown line in the main HUD.", true, y);
				y = this.addToggleRow("Show Vote Party Entry:", () -> config.huds.mainHudVotePartyVisible,
					value -> config.huds.mainHudVotePartyVisible = value, "Shows the vote party progress line in the main HUD.", true, y);
				y = this.addToggleRow("Show Raid Schedule Entry:", () -> config.huds.mainHudRaidScheduleVisible,
					value -> config.huds.mainHudRaidScheduleVisible = value, "Shows the upcoming scheduled raid countdown line in the main HUD.", true, y);
				y = this.addToggleRow("Show Wondertrade Entry:", () -> config.huds.mainHudWondertradeVisible,
					value -> config.huds.mainHudWondertradeVisible = value, "Shows the Wondertrade cooldown line in the main HUD.", true, y);
				y = this.addToggleRow("Show Time Entry:", () -> config.huds.mainHudTimeVisible,
					value -> config.huds.mainHudTimeVisible = value, "Shows the current Minecraft time line in the main HUD.", true, y);
				y = this.addToggleRow("Show Time Period Entry:", () -> config.huds.mainHudNowVisible,
					value -> config.huds.mainHudNowVisible = value, "Shows the current time period line in the main HUD.", true, y);
			}
			y += 4;
			y = this.addSectionHeader("Legend Details HUD", this.legendDetailsHudExpanded, y, button -> {
				this.legendDetailsHudExpanded = !this.legendDetailsHudExpanded;
				this.method_25426();
			});
			if (this.legendDetailsHudExpanded) {
				// The cycled mode is written together with detailsHudAlwaysVisible so that flag
				// matches the mode. normalizeLegendDetailsHudMode falls back on that flag when the
				// mode is null.
				y = this.addButtonRow("Mode:", () -> this.getLegendDetailsHudModeLabel(config.huds.detailsHudMode),
						() -> {
							config.huds.detailsHudMode = this.getNextLegendDetailsHudMode(config.huds.detailsHudMode);
							config.huds.detailsHudAlwaysVisible = config.huds.detailsHudMode == ValraRiaConfig.LegendDetailsHudMode.ALWAYS;
							ValraRiaConfigManager.INSTANCE.save();
							this.method_25426();
						},
						"Choose whether the legend details HUD is always visible, held with the HUD details key, or toggled by pressing it.", y, 92);
			}
			y += 4;
			y = this.addSectionHeader("Tasks Cooldown HUD", this.tasksCooldownHudExpanded, y, button -> {
				this.tasksCooldownHudExpanded = !this.tasksCooldownHudExpanded;
				this.method_25426();
			});
			if (this.tasksCooldownHudExpanded) {
				// Compact mode only alternates between two values and has no companion flag to
				// keep in step.
				y = this.addButtonRow("Compact:", () -> this.getCooldownCompactHudModeLabel(config.huds.cooldownCompactHudMode),
						() -> {
							config.huds.cooldownCompactHudMode = this.getNextCooldownCompactHudMode(config.huds.cooldownCompactHudMode);
							ValraRiaConfigManager.INSTANCE.save();
							this.method_25426();
						},
						"Choose whether the compact Tasks Cooldown HUD shows when tasks are ready or stays hidden.", y, 92);
				y = this.addButtonRow("Detailed:", () -> this.getCooldownDetailsHudModeLabel(config.huds.cooldownDetailsHudMode),
						() -> {
							config.huds.cooldownDetailsHudMode = this.getNextCooldownDetailsHudMode(config.huds.cooldownDetailsHudMode);
							// Same as the legend mode: the boolean mirrors ALWAYS because
							// normalizeCooldownDetailsHudMode reads it when the mode is null.
							config.huds.cooldownHudExpandedAlwaysVisible = config.huds.cooldownDetailsHudMode == ValraRiaConfig.CooldownDetailsHudMode.ALWAYS;
							ValraRiaConfigManager.INSTANCE.save();
							this.method_25426();
						},
						"Choose whether the detailed Tasks Cooldown HUD is held with the HUD details key, always shown, or toggled by pressing it.", y, 92);
				// Cooldown group toggles go through addCooldownGroupToggleRow, which also marks
				// the cooldown HUD dirty after each change.
				y = this.addCooldownGroupToggleRow("Daily Kits:", () -> Boolean.TRUE.equals(config.huds.cooldownHudDailyKitsVisible),
					value -> config.huds.cooldownHudDailyKitsVisible = value,
					"Shows Daily Kit cooldowns in the Tasks Cooldown HUD.", y);
				y = this.addCooldownGroupToggleRow("Weekly Kits:", () -> Boolean.TRUE.equals(config.huds.cooldownHudWeeklyKitsVisible),
					value -> config.huds.cooldownHudWeeklyKitsVisible = value,
					"Shows Weekly Kit cooldowns in the Tasks Cooldown HUD.", y);
				y = this.addCooldownGroupToggleRow("Distortion Gyms:", () -> Boolean.TRUE.equals(config.huds.cooldownHudDistortionGymsVisible),
					value -> config.huds.cooldownHudDistortionGymsVisible = value,
					"Shows Distortion Gym cooldowns in the Tasks Cooldown HUD.", y);
				y = this.addCooldownGroupToggleRow("Legend Catch:", () -> Boolean.TRUE.equals(config.huds.cooldownHudLegendaryCatchChallengeVisible),
					value -> config.huds.cooldownHudLegendaryCatchChallengeVisible = value,
					"Shows the Catch 1 Legendary Pokemon challenge cooldown in the Tasks Cooldown HUD.", y);
			}
			y += 4;
			y = this.addSectionHeader("Server Timer HUD", this.serverTimerHudExpanded, y, button -> {
				this.serverTimerHudExpanded = !this.serverTimerHudExpanded;
				this.method_25426();
			});
			if (this.serverTimerHudExpanded) {
				y = this.addToggleRow("Show Raid Timer:", () -> Boolean.TRUE.equals(config.huds.timerHudRaidVisible),
					value -> config.huds.timerHudRaidVisible = value,
					"Shows the raid timer line in the server timer HUD when a raid is active.", true, y);
				y = this.addToggleRow("Show Restart Timer:", () -> Boolean.TRUE.equals(config.huds.timerHudRestartVisible),
					value -> config.huds.timerHudRestartVisible = value,
					"Shows the restart timer line in the server timer HUD when a restart timer is active.", true, y);
				y = this.addToggleRow("Show Boost Timers:", () -> Boolean.TRUE.equals(config.huds.timerHudBoostVisible),
					value -> config.huds.timerHudBoostVisible = value,
					"Shows active boost timer rows from boost boss bars in the server timer HUD.", true, y);
				// Item clear mode cycles ON, 1 min, OFF. A null mode is shown as 1 min.
				y = this.addButtonRow("Item Clear Timer:", () -> this.getItemClearTimerModeText(config.huds.timerHudItemClearMode),
						() -> {
							config.huds.timerHudItemClearMode = this.getNextItemClearTimerMode(config.huds.timerHudItemClearMode);
							ValraRiaConfigManager.INSTANCE.save();
							this.method_25426();
						},
						"Choose whether the item clear timer always shows while active, only shows in the final minute, or stays hidden.", y, 92);
			}
		} else if (this.currentPage == ConfigPage.MISC) {
			y = this.addPageLabel("Misc", y);
			// The setter writes the field and then calls
			// MyReminderClient.onServerRestrictionSettingChanged. addToggleRow saves only after
			// the setter returns, so the callback runs before the save.
			y = this.addToggleRow("Only Work On KobbledKarp:", () -> config.notifications.onlyWorkOnTargetServer,
				value -> {
					config.notifications.onlyWorkOnTargetServer = value;
					MyReminderClient.onServerRestrictionSettingChanged();
				},
				"When enabled, ValraRia only runs on play.kobbledkarp.com. Turn this off if you want to see HUDs and notifications when in singleplayer or on other servers too keep track of things like legend spawns.", true, y);
			y = this.addToggleRow("Plushie Item Marker:", () -> Boolean.TRUE.equals(config.misc.plushieItemMarkerEnabled),
				value -> config.misc.plushieItemMarkerEnabled = value,
				"Adds a small plushie marker to plushie item icons in CobbleGTS screens.", true, y);
			y = this.addToggleRow("Card Item Marker and Tracker:", () -> Boolean.TRUE.equals(config.misc.cardItemMarkerEnabled),
				value -> config.misc.cardItemMarkerEnabled = value,
				"Adds a small marker to collectible card items to show which you have collected and which not.", true, y);
			y = this.addToggleRow("Hide Plushies On Xaero Radar:", () -> Boolean.TRUE.equals(config.misc.hidePlushiesOnXaeroRadar),
				value -> config.misc.hidePlushiesOnXaeroRadar = value,
				"Hides detected plushie Pokemon entities from Xaero's radar when Xaero's Minimap is installed.", true, y);
			y = this.addToggleRow("Hide Boost Timer Boss Bars:", () -> Boolean.TRUE.equals(config.misc.hideBoostTimerBossBars),
				value -> config.misc.hideBoostTimerBossBars = value,
				"Hides boost timer boss bars like Shiny Boost, Experience Boost, and Catch Rate Boost.", true, y);
			y = this.addToggleRow("Uncaught Spawn Alerts:", () -> Boolean.TRUE.equals(config.misc.uncaughtDexSpawnAlertsEnabled),
				value -> config.misc.uncaughtDexSpawnAlertsEnabled = value,
				"Alerts you when a wild Pokemon spawns that is not yet caught in your Pokedex, including coordinates, also makes it glow (while you have line of sight).", true, y);
			y = this.addToggleRow("Boss Finder:", () -> Boolean.TRUE.equals(config.misc.bossFinderEnabled),
				value -> config.misc.bossFinderEnabled = value,
				"Helps you find a Boss that spawned on you by telling you if it's loaded, its coordinates and making the glow effect more consistent.", true, y);
		}

		// Example: if the last row ends at y 900, contentEnd is 908 and maxScroll is 908 - 58 -
		// 382 = 468 with the sizes above.
		int contentEnd = y + CONTENT_PADDING;
		this.maxScroll = Math.max(0, contentEnd - this.contentTop - this.contentHeight);
		// Collapsing a section can shrink maxScroll. A stored offset of 468 becomes 0 when the
		// content then fits the band.
		this.scrollOffset = Math.max(0, Math.min(this.scrollOffset, this.maxScroll));

		// The footer button is not put in scrollableWidgets, so it never moves or hides. Its label
		// and action depend on whether the sound editor is open.
		this.method_37063(class_4185.method_46430(class_2561.method_43470(this.editingNotificationSound != null ? "Back" : "Done"), button -> {
			// Back leaves the editor and returns to the top of the rules list, because the
			// editor's scroll position would be meaningless there.
			if (this.editingNotificationSound != null) {
				this.editingNotificationSound = null;
				this.scrollOffset = 0;
				this.method_25426();
				return;
			}
			this.field_22787.method_1507(this.parent);
		}).method_46434(this.field_22789 / 2 - 50, this.field_22790 - 26, 100, 20).method_46431());
		// Runs last so the freshly created widgets are moved to base y minus scrollOffset and
		// hidden outside the band before the first frame.
		this.updateScrollLayout();
	}

	@Override
	public boolean method_25401(double mouseX, double mouseY, double scrollX, double scrollY) {
		// Without overflow, wheel events go straight to super.
		if (this.maxScroll <= 0) {
			return super.method_25401(mouseX, mouseY, scrollX, scrollY);
		}
		if (this.isWithinContent(mouseX, mouseY)) {
			// Positive scrollY lowers the offset, which scrolls toward the top. The result is
			// clamped, so a notch at offset 10 gives 0, not -8.
			this.scrollOffset = Math.max(0, Math.min(this.maxScroll, this.scrollOffset - (int) Math.round(scrollY * SCROLL_STEP)));
			this.updateScrollLayout();
			return true;
		}
		return super.method_25401(mouseX, mouseY, scrollX, scrollY);
	}

	@Override
	public boolean method_25402(double mouseX, double mouseY, int button) {
		// Only a left press inside the widened bar area counts, and only while there is something
		// to scroll.
		if (button == 0 && this.isMouseOverScrollbar(mouseX, mouseY) && this.maxScroll > 0) {
			if (mouseY >= this.scrollbarThumbTop && mouseY <= this.scrollbarThumbBottom) {
				this.draggingScrollbar = true;
				// Grabbing the thumb itself stores where inside the thumb the press landed, so the
				// content does not jump.
				this.scrollbarDragOffset = (int) mouseY - this.scrollbarThumbTop;
				return true;
			}
			// Clicking the track jumps the thumb so its middle sits under the cursor
			this.draggingScrollbar = true;
			this.scrollbarDragOffset = Math.max(1, (this.scrollbarThumbBottom - this.scrollbarThumbTop) / 2);
			// With half the thumb height as the grab offset, the thumb centre is set to the cursor
			// and the offset is computed from there.
			this.updateScrollFromMouse((int) mouseY);
			return true;
		}
		return super.method_25402(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25403(double mouseX, double mouseY, int button, double dragX, double dragY) {
		// Only draggingScrollbar is checked, so dragging keeps working after the pointer leaves
		// the bar.
		if (button == 0 && this.draggingScrollbar) {
			this.updateScrollFromMouse((int) mouseY);
			return true;
		}
		return super.method_25403(mouseX, mouseY, button, dragX, dragY);
	}

	@Override
	public boolean method_25406(double mouseX, double mouseY, int button) {
		// The release ends a drag, and the thumb is then drawn in its normal colour. Releases that
		// are not part of a drag go to super.
		if (button == 0 && this.draggingScrollbar) {
			this.draggingScrollbar = false;
			return true;
		}
		return super.method_25406(mouseX, mouseY, button);
	}

	@Override
	public boolean method_25404(int keyCode, int scanCode, int modifiers) {
		// While waiting, every key is consumed here and none reaches super.
		if (this.waitingForHudDetailsKey) {
			// 256 is the Escape key
			if (keyCode == 256) {
				this.waitingForHudDetailsKey = false;
				this.method_25426();
				return true;
			}
			// Any key other than Escape becomes the new binding. The config is saved and waiting
			// mode cleared, and the rebuild shows the key name on the button.
			MyReminderClient.setShowHudDetailsKeyCode(keyCode);
			ValraRiaConfigManager.INSTANCE.save();
			this.waitingForHudDetailsKey = false;
			this.method_25426();
			return true;
		}
		return super.method_25404(keyCode, scanCode, modifiers);
	}

	@Override
	public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
		// In clean preview both the background call and renderPanels are skipped, so only widgets,
		// text and what is behind the screen remain visible.
		if (!this.cleanHudPreview) {
			this.method_25420(graphics, mouseX, mouseY, partialTick);
			this.renderPanels(graphics);
		}
		super.method_25394(graphics, mouseX, mouseY, partialTick);

		// Screen title at y 10 and the current page title at y 40, both centred.
		graphics.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 10, 0xFFFFFF);
		graphics.method_27534(this.field_22793, class_2561.method_43470(this.currentPage.title), this.field_22789 / 2, 40, 0xCFCFCF);

		for (LabelLine label : this.labels) {
			// Labels are stored unscrolled, so the offset is applied here on every frame.
			int y = label.baseY - this.scrollOffset;
			// A label is skipped only when its 20 pixel row lies fully outside the band. With
			// contentTop 58, a label with base 100 at offset 70 sits at y 30 and ends at 50, so it
			// is skipped.
			if (y + ROW_HEIGHT <= this.contentTop || y >= this.contentBottom) {
				continue;
			}
			graphics.method_51433(this.field_22793, label.text, label.x, y + label.textOffsetY, label.color, false);
		}
		// Drawing the scrollbar also refreshes the geometry that the mouse handlers use for hit
		// tests.
		this.renderScrollbar(graphics);

		// Drawn last so the tooltip sits on top. getHoveredTooltip returns null outside the
		// content band, so header and footer show none.
		TooltipRegion hovered = this.getHoveredTooltip(mouseX, mouseY);
		if (hovered != null) {
			graphics.method_51447(this.field_22793, this.field_22793.method_1728(class_2561.method_43470(hovered.text), 240), mouseX, mouseY);
		}
	}

	/**
	 * Draws three translucent black areas for the header, content and footer. They span the column
	 * plus padding on both sides. Two light lines sit under the header and below the content.
	 */
	private void renderPanels(class_332 graphics) {
		int panelLeft = this.contentLeft - CONTENT_PADDING;
		int panelRight = this.contentLeft + SECTION_WIDTH + CONTENT_PADDING;
		graphics.method_25294(panelLeft, 6, panelRight, HEADER_HEIGHT - 2, 0x66000000);
		graphics.method_25294(panelLeft, this.contentTop - 4, panelRight, this.contentBottom + 4, 0x66000000);
		graphics.method_25294(panelLeft, this.field_22790 - FOOTER_HEIGHT, panelRight, this.field_22790 - 4, 0x66000000);
		graphics.method_25292(panelLeft, panelRight, HEADER_HEIGHT - 2, 0x80FFFFFF);
		graphics.method_25292(panelLeft, panelRight, this.contentBottom + 4, 0x80FFFFFF);
	}

	private void renderScrollbar(class_332 graphics) {
		// Without overflow there is no bar, and the cached geometry keeps its last values.
		// method_25402 guards against this with its maxScroll check.
		if (this.maxScroll <= 0) {
			return;
		}
		int trackX1 = this.contentLeft + SECTION_WIDTH + CONTENT_PADDING + 2;
		int trackX2 = trackX1 + SCROLLBAR_WIDTH;
		int trackY1 = this.contentTop;
		int trackY2 = this.contentBottom;
		this.scrollbarX1 = trackX1;
		this.scrollbarX2 = trackX2;
		this.scrollbarTop = trackY1;
		this.scrollbarBottom = trackY2;
		int trackHeight = Math.max(1, trackY2 - trackY1);
		// Thumb size is proportional to the visible share of the content
		int thumbHeight = Math.max(20, (int) ((float) this.contentHeight / (this.contentHeight + this.maxScroll) * trackHeight));
		int thumbTravel = trackHeight - thumbHeight;
		// With a track of 382 and a thumb of 171, the travel is 211, and offset 234 puts the thumb
		// at 58 + round(0.5 * 211) = 164. Zero travel pins it to the top.
		int thumbY = trackY1 + (thumbTravel <= 0 ? 0 : Math.round(((float) this.scrollOffset / this.maxScroll) * thumbTravel));
		this.scrollbarThumbTop = thumbY;
		this.scrollbarThumbBottom = thumbY + thumbHeight;

		graphics.method_25294(trackX1, trackY1, trackX2, trackY2, 0x55222222);
		// The thumb is one pixel wider than the track on each side and fully opaque while it is
		// being dragged.
		graphics.method_25294(trackX1 - 1, thumbY, trackX2 + 1, thumbY + thumbHeight, this.draggingScrollbar ? 0xFFFFFFFF : 0xAAFFFFFF);
	}

	/**
	 * The hit area reaches 2 pixels past the drawn track on each side, so the thin bar is easier
	 * to hit.
	 */
	private boolean isMouseOverScrollbar(double mouseX, double mouseY) {
		return mouseX >= this.scrollbarX1 - 2 && mouseX <= this.scrollbarX2 + 2
			&& mouseY >= this.scrollbarTop && mouseY <= this.scrollbarBottom;
	}

	/**
	 * Inverse of the mapping in renderScrollbar. The thumb top is clamped into the track, and its
	 * share of the travel is scaled to maxScroll. Example: mouseY 250 and grab offset 85 give
	 * thumbTop 165, then (107 / 211) * 468 = 237.3, which rounds to offset 237.
	 */
	private void updateScrollFromMouse(int mouseY) {
		int thumbHeight = Math.max(1, this.scrollbarThumbBottom - this.scrollbarThumbTop);
		// Math.max(1) avoids dividing by zero when the thumb fills the whole track.
		int thumbTravel = Math.max(1, this.scrollbarBottom - this.scrollbarTop - thumbHeight);
		int thumbTop = Math.max(this.scrollbarTop, Math.min(this.scrollbarBottom - thumbHeight, mouseY - this.scrollbarDragOffset));
		this.scrollOffset = Math.max(0, Math.min(this.maxScroll, Math.round(((float) (thumbTop - this.scrollbarTop) / thumbTravel) * this.maxScroll)));
		this.updateScrollLayout();
	}

	/**
	 * Three 110 pixel tabs with two 6 pixel gaps are 342 wide. At a width of 854 they start at 427
	 * - 171 = 256.
	 */
	private void addHeaderTabs() {
		int tabWidth = 110;
		int tabGap = 6;
		int totalWidth = tabWidth * 3 + tabGap * 2;
		int startX = this.field_22789 / 2 - totalWidth / 2;
		int y = 18;
		this.addHeaderTab(ConfigPage.NOTIFICATIONS, startX, y, tabWidth);
		this.addHeaderTab(ConfigPage.HUDS, startX + tabWidth + tabGap, y, tabWidth);
		this.addHeaderTab(ConfigPage.MISC, startX + (tabWidth + tabGap) * 2, y, tabWidth);
	}

	/**
	 * Switching page closes the sound editor and resets scrolling before rebuilding. Clicking the
	 * current page's tab does nothing.
	 */
	private void addHeaderTab(ConfigPage page, int x, int y, int width) {
		class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43470(page.title), clicked -> {
			if (this.currentPage != page) {
				this.currentPage = page;
				this.editingNotificationSound = null;
				this.scrollOffset = 0;
				this.method_25426();
			}
		}).method_46434(x, y, width, ROW_HEIGHT).method_46431());
		// The tab of the current page is shown disabled
		button.field_22763 = this.currentPage != page;
	}

	/**
	 * Page labels are text only. They advance by ROW_HEIGHT rather than ROW_GAP and sit 5 pixels
	 * down instead of the 6 used by row labels.
	 */
	private int addPageLabel(String title, int y) {
		this.labels.add(new LabelLine(this.contentLeft + 4, y, title, 0xFFFFA0, 5));
		return y + ROW_HEIGHT;
	}

	/**
	 * A full-width button whose [-] or [+] prefix shows the state. It is registered as scrollable
	 * so it moves with the rows.
	 */
	private int addSectionHeader(String title, boolean expanded, int y, class_4185.class_4241 onPress) {
		class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43470((expanded ? "[-] " : "[+] ") + title), onPress)
			.method_46434(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(button, this.contentLeft, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * Layout from contentLeft: label at +4, toggle at +154 (58 wide), A: at +224, minus at +240,
	 * value at +262 and plus at +340. The value width is 340 - 262 - 2 = 76. Unlike addToggleRow,
	 * the toggle here always saves and rebuilds.
	 */
	private int addHudBackgroundRow(String label, Supplier<Boolean> enabledGetter, Consumer<Boolean> enabledSetter,
									Supplier<Float> alphaGetter, Consumer<Float> alphaSetter, String tooltip, int y) {
		int labelX = this.contentLeft + 4;
		int alphaLabelX = this.contentLeft + 224;
		int minusX = this.contentLeft + 240;
		int valueX = minusX + 22;
		int plusX = this.contentLeft + SECTION_WIDTH - 20;
		int toggleWidth = 58;
		int toggleX = this.contentLeft + 154;
		int valueWidth = Math.max(30, plusX - valueX - 2);
		this.labels.add(new LabelLine(labelX, y, label, 0xE0E0E0, 6));
		this.labels.add(new LabelLine(alphaLabelX, y, "A:", 0xA0A0A0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT, tooltip));
		class_4185 enabledButton = this.method_37063(class_4185.method_46430(
			class_2561.method_43470(enabledGetter.get() ? "ON" : "OFF"),
			button -> {
				enabledSetter.accept(!enabledGetter.get());
				ValraRiaConfigManager.INSTANCE.save();
				this.method_25426();
			}
		).method_46434(toggleX, y, toggleWidth, ROW_HEIGHT).method_46431());
		class_4185 minus = this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> {
			alphaSetter.accept(this.adjustAlpha(alphaGetter.get(), -ALPHA_STEP));
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(minusX, y, 20, ROW_HEIGHT).method_46431());
		// Clicking the value resets the alpha to its default
		class_4185 value = this.method_37063(class_4185.method_46430(class_2561.method_43470(this.formatAlphaValue(alphaGetter.get())), button -> {
			alphaSetter.accept(ValraRiaConfig.DEFAULT_HUD_BACKGROUND_ALPHA);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(valueX, y, valueWidth, ROW_HEIGHT).method_46431());
		class_4185 plus = this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> {
			alphaSetter.accept(this.adjustAlpha(alphaGetter.get(), ALPHA_STEP));
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(plusX, y, 20, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(enabledButton, toggleX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(minus, minusX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(value, valueX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(plus, plusX, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * Same stepper geometry as the alpha controls, with a 76 pixel value button. The minus and
	 * plus buttons clamp through adjustScale, and clicking the value restores defaultValue.
	 */
	private int addScaleRow(String label, Supplier<Float> getter, Consumer<Float> setter, float defaultValue, String tooltip, int y) {
		int labelX = this.contentLeft + 4;
		int minusX = this.contentLeft + 240;
		int valueX = minusX + 22;
		int plusX = this.contentLeft + SECTION_WIDTH - 20;
		int valueWidth = Math.max(30, plusX - valueX - 2);
		this.labels.add(new LabelLine(labelX, y, label, 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT, tooltip));
		class_4185 minus = this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> {
			setter.accept(this.adjustScale(getter.get(), -SCALE_STEP));
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(minusX, y, 20, ROW_HEIGHT).method_46431());
		class_4185 value = this.method_37063(class_4185.method_46430(class_2561.method_43470(this.formatScaleValue(getter.get())), button -> {
			setter.accept(defaultValue);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(valueX, y, valueWidth, ROW_HEIGHT).method_46431());
		class_4185 plus = this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> {
			setter.accept(this.adjustScale(getter.get(), SCALE_STEP));
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(plusX, y, 20, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(minus, minusX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(value, valueX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(plus, plusX, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * The button (110 wide at +250) shows the preset name or a hex fallback. A "[]" label at +204,
	 * drawn in the current colour, serves as the swatch.
	 */
	private int addColorCycleRow(String label, Supplier<Integer> getter, Consumer<Integer> setter, int defaultValue, String tooltip, int y) {
		int labelX = this.contentLeft + 4;
		int swatchX = this.contentLeft + 204;
		int buttonWidth = 110;
		int buttonX = this.contentLeft + SECTION_WIDTH - buttonWidth;
		this.labels.add(new LabelLine(labelX, y, label, 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT, tooltip));
		int currentColor = getter.get();
		PresetColor preset = this.getPresetColor(currentColor);
		class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43470(preset.name()), clicked -> {
			// The getter is read at click time rather than using currentColor, so the next colour
			// is based on the stored value.
			setter.accept(this.getNextPresetColor(getter.get()));
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(buttonX, y, buttonWidth, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(button, buttonX, y, ROW_HEIGHT));
		// Color swatch drawn in the current color
		this.labels.add(new LabelLine(swatchX, y, "[]", currentColor, 6));
		return y + ROW_GAP;
	}

	/**
	 * The button is 60 wide at the right edge. A click flips the value read from the getter at
	 * that moment, calls the setter, saves only when persist is true, and relabels just the
	 * clicked button without a rebuild, so the layout and scroll stay untouched.
	 */
	private int addToggleRow(String label, Supplier<Boolean> getter, Consumer<Boolean> setter, String tooltip, boolean persist, int y) {
		int labelX = this.contentLeft + 4;
		int buttonWidth = 60;
		int buttonX = this.contentLeft + SECTION_WIDTH - buttonWidth;
		this.labels.add(new LabelLine(labelX, y, label, 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT, tooltip));
		class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43470(getter.get() ? "ON" : "OFF"), clicked -> {
			boolean next = !getter.get();
			setter.accept(next);
			if (persist) {
				ValraRiaConfigManager.INSTANCE.save();
			}
			clicked.method_25355(class_2561.method_43470(next ? "ON" : "OFF"));
		}).method_46434(buttonX, y, buttonWidth, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(button, buttonX, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * Wraps the setter so ReminderHud.markCooldownHudDirty runs after each change. These rows
	 * always persist.
	 */
	private int addCooldownGroupToggleRow(String label, Supplier<Boolean> getter, Consumer<Boolean> setter, String tooltip, int y) {
		return this.addToggleRow(label, getter, value -> {
			setter.accept(value);
			ReminderHud.markCooldownHudDirty();
		}, tooltip, true, y);
	}

	/**
	 * The supplier is evaluated once, when the button is built. An onPress that changes the value
	 * must rebuild the screen for the new text to show.
	 */
	private int addButtonRow(String label, Supplier<String> valueGetter, Runnable onPress, String tooltip, int y, int buttonWidth) {
		int labelX = this.contentLeft + 4;
		int buttonX = this.contentLeft + SECTION_WIDTH - buttonWidth;
		this.labels.add(new LabelLine(labelX, y, label, 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT, tooltip));
		class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43470(valueGetter.get()), clicked -> onPress.run())
			.method_46434(buttonX, y, buttonWidth, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(button, buttonX, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * The X block starts at +150 and the Y block at +254. Each block's controls start 14 pixels
	 * after its letter and are 86 wide.
	 */
	private int addAnchorPairRow(String label, Supplier<Float> xGetter, Consumer<Float> xSetter,
								 Supplier<Float> yGetter, Consumer<Float> ySetter,
								 float defaultX, float defaultY, String tooltip, int y) {
		int labelX = this.contentLeft + 4;
		int controlsX = this.contentLeft + 150;
		int blockWidth = 100;
		int secondBlockX = controlsX + 104;
		this.labels.add(new LabelLine(labelX, y, label, 0xE0E0E0, 6));
		this.labels.add(new LabelLine(controlsX, y, "X:", 0xA0A0A0, 6));
		this.labels.add(new LabelLine(secondBlockX, y, "Y:", 0xA0A0A0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT, tooltip));
		this.addAxisControls(xGetter, xSetter, defaultX, controlsX + 14, y, blockWidth - 14);
		this.addAxisControls(yGetter, ySetter, defaultY, secondBlockX + 14, y, blockWidth - 14);
		return y + ROW_GAP;
	}

	/**
	 * The settings object is looked up once, and every row below writes into it directly. The Test
	 * row uses a fixed label and only plays the sound.
	 */
	private int addNotificationSoundEditor(NotificationManager.NotificationOption option, int y) {
		ValraRiaConfig.NotificationRuleSettings settings = this.getNotificationRuleSettings(option.key());
		y = this.addPageLabel(option.label() + " Sound", y);
		y = this.addToggleRow("Sound Enabled:", () -> settings.soundEnabled,
			value -> settings.soundEnabled = value,
			"Turns sound on or off for only this notification.", true, y);
		y = this.addNotificationSoundPresetRow(option.key(), settings, y);
		y = this.addNotificationVolumeRow(option.key(), settings, y);
		y = this.addNotificationBeepsRow(option.key(), settings, y);
		y = this.addButtonRow("Test:", () -> "Play",
			() -> NotificationManager.INSTANCE.testNotificationSound(option.key()),
			"Plays this notification sound using the selected sound, volume, and beep count.", y, 80);
		return y;
	}

	/**
	 * Reset (50 wide) sits at +310 and the cycle button (148 wide) at +156. Both handlers save,
	 * then play the test sound so the new choice is heard, then rebuild.
	 */
	private int addNotificationSoundPresetRow(String key, ValraRiaConfig.NotificationRuleSettings settings, int y) {
		int labelX = this.contentLeft + 4;
		int resetWidth = 50;
		int buttonWidth = 148;
		int resetX = this.contentLeft + SECTION_WIDTH - resetWidth;
		int buttonX = resetX - buttonWidth - 6;
		this.labels.add(new LabelLine(labelX, y, "Sound Event:", 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT,
			"Cycles through common Minecraft sound events. Custom sound ids can also be written in valraria.json."));
		class_4185 button = this.method_37063(class_4185.method_46430(class_2561.method_43470(this.getSoundPresetLabel(settings.soundEventId)), clicked -> {
			settings.soundEventId = this.getNextSoundPresetId(settings.soundEventId);
			ValraRiaConfigManager.INSTANCE.save();
			NotificationManager.INSTANCE.testNotificationSound(key);
			this.method_25426();
		}).method_46434(buttonX, y, buttonWidth, ROW_HEIGHT).method_46431());
		class_4185 reset = this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), clicked -> {
			settings.soundEventId = NotificationManager.getDefaultSoundEventId(key);
			ValraRiaConfigManager.INSTANCE.save();
			NotificationManager.INSTANCE.testNotificationSound(key);
			this.method_25426();
		}).method_46434(resetX, y, resetWidth, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(button, buttonX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(reset, resetX, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * Layout from contentLeft: minus at +190, value at +212, plus at +286 and Reset at +310. The
	 * value width is max(34, 286 - 212 - 2) = 72. Clicking the value and Reset both restore
	 * NotificationManager's default volume for this key.
	 */
	private int addNotificationVolumeRow(String key, ValraRiaConfig.NotificationRuleSettings settings, int y) {
		int labelX = this.contentLeft + 4;
		int minusX = this.contentLeft + 190;
		int valueX = minusX + 22;
		int resetX = this.contentLeft + SECTION_WIDTH - 50;
		int plusX = resetX - 24;
		int valueWidth = Math.max(34, plusX - valueX - 2);
		this.labels.add(new LabelLine(labelX, y, "Volume:", 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT,
			"Controls how loud this notification sound is."));
		class_4185 minus = this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> {
			settings.soundVolume = this.adjustSoundVolume(settings.soundVolume, -SOUND_VOLUME_STEP);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(minusX, y, 20, ROW_HEIGHT).method_46431());
		class_4185 value = this.method_37063(class_4185.method_46430(class_2561.method_43470(this.formatSoundVolume(settings.soundVolume)), button -> {
			settings.soundVolume = NotificationManager.getDefaultSoundVolume(key);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(valueX, y, valueWidth, ROW_HEIGHT).method_46431());
		class_4185 plus = this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> {
			settings.soundVolume = this.adjustSoundVolume(settings.soundVolume, SOUND_VOLUME_STEP);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(plusX, y, 20, ROW_HEIGHT).method_46431());
		class_4185 reset = this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> {
			settings.soundVolume = NotificationManager.getDefaultSoundVolume(key);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(resetX, y, 50, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(minus, minusX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(value, valueX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(plus, plusX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(reset, resetX, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * Uses the same geometry as the volume row. Beeps are kept within 1..10 by adjustBeepCount,
	 * and a null count is shown as 1.
	 */
	private int addNotificationBeepsRow(String key, ValraRiaConfig.NotificationRuleSettings settings, int y) {
		int labelX = this.contentLeft + 4;
		int minusX = this.contentLeft + 190;
		int valueX = minusX + 22;
		int resetX = this.contentLeft + SECTION_WIDTH - 50;
		int plusX = resetX - 24;
		int valueWidth = Math.max(34, plusX - valueX - 2);
		this.labels.add(new LabelLine(labelX, y, "Beeps:", 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT,
			"Controls how many times the sound repeats. Beeps are spaced 350 ms apart."));
		class_4185 minus = this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> {
			settings.beepCount = this.adjustBeepCount(settings.beepCount, -1);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(minusX, y, 20, ROW_HEIGHT).method_46431());
		class_4185 value = this.method_37063(class_4185.method_46430(class_2561.method_43470(String.valueOf(this.getBeepCount(settings.beepCount))), button -> {
			settings.beepCount = NotificationManager.getDefaultBeepCount(key);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(valueX, y, valueWidth, ROW_HEIGHT).method_46431());
		class_4185 plus = this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> {
			settings.beepCount = this.adjustBeepCount(settings.beepCount, 1);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(plusX, y, 20, ROW_HEIGHT).method_46431());
		class_4185 reset = this.method_37063(class_4185.method_46430(class_2561.method_43470("Reset"), button -> {
			settings.beepCount = NotificationManager.getDefaultBeepCount(key);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(resetX, y, 50, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(minus, minusX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(value, valueX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(plus, plusX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(reset, resetX, y, ROW_HEIGHT));
		return y + ROW_GAP;
	}

	/**
	 * Buttons are laid out right to left: Config at +306 (54 wide), sound toggle at +231 (72
	 * wide), enable at +190 (38 wide), with 3 pixel gaps.
	 */
	private int addNotificationRuleRow(NotificationManager.NotificationOption option, int y) {
		ValraRiaConfig.NotificationRuleSettings settings = this.getNotificationRuleSettings(option.key());
		// Sound-only rules have no enable toggle; the toggle-only rule has no sound controls
		boolean soundOnlyRule = "friendJoin".equals(option.key()) || "friendLeave".equals(option.key())
			|| "uncaughtSpawnAlert".equals(option.key()) || "bossFinderNotification".equals(option.key());
		// The toggle-only rule is matched by exact key, like the sound-only list above.
		boolean toggleOnlyRule = "showFriendsOnlineOnJoin".equals(option.key());
		int labelX = this.contentLeft + 4;
		int enabledWidth = 38;
		int soundToggleWidth = 72;
		int configureWidth = 54;
		int buttonGap = 3;
		int configureX = this.contentLeft + SECTION_WIDTH - configureWidth;
		int soundToggleX = configureX - soundToggleWidth - buttonGap;
		int enabledX = soundToggleX - enabledWidth - buttonGap;
		this.labels.add(new LabelLine(labelX, y, option.label() + ":", 0xE0E0E0, 6));
		this.tooltipRegions.add(new TooltipRegion(this.contentLeft, y, SECTION_WIDTH, ROW_HEIGHT,
			toggleOnlyRule ? "Automatically shows which of your friends are online shortly after you join a server." : soundOnlyRule ? "Mute this notification or open its sound settings." : "Enable this reminder, mute its sound, or open detailed sound settings."));
		// Only an ON/OFF button is added, flush with the right edge at +322, and the method
		// returns before any sound controls are created.
		if (toggleOnlyRule) {
			class_4185 enabledButton = this.method_37063(class_4185.method_46430(
				class_2561.method_43470(settings.enabled ? "ON" : "OFF"),
				button -> {
					settings.enabled = !settings.enabled;
					ValraRiaConfigManager.INSTANCE.save();
					this.method_25426();
				}
			).method_46434(this.contentLeft + SECTION_WIDTH - enabledWidth, y, enabledWidth, ROW_HEIGHT).method_46431());
			this.scrollableWidgets.add(new ScrollableWidget(enabledButton, this.contentLeft + SECTION_WIDTH - enabledWidth, y, ROW_HEIGHT));
			return y + ROW_GAP;
		}
		class_4185 soundToggleButton = this.method_37063(class_4185.method_46430(
			class_2561.method_43470(settings.soundEnabled ? "Sound ON" : "Sound OFF"),
			clicked -> {
				settings.soundEnabled = !settings.soundEnabled;
				ValraRiaConfigManager.INSTANCE.save();
				this.method_25426();
			}
		).method_46434(soundToggleX, y, soundToggleWidth, ROW_HEIGHT).method_46431());
		// Opening the editor resets scrolling, and the rebuild shows only this option's sound
		// rows.
		class_4185 soundButton = this.method_37063(class_4185.method_46430(class_2561.method_43470("Config"), button -> {
			this.editingNotificationSound = option;
			this.scrollOffset = 0;
			this.method_25426();
		}).method_46434(configureX, y, configureWidth, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(soundToggleButton, soundToggleX, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(soundButton, configureX, y, ROW_HEIGHT));
		// The enable button is skipped for sound-only rules, which leaves the space at +190 empty.
		if (!soundOnlyRule) {
			class_4185 enabledButton = this.method_37063(class_4185.method_46430(
				class_2561.method_43470(settings.enabled ? "ON" : "OFF"),
				button -> {
					settings.enabled = !settings.enabled;
					ValraRiaConfigManager.INSTANCE.save();
					this.method_25426();
				}
			).method_46434(enabledX, y, enabledWidth, ROW_HEIGHT).method_46431());
			this.scrollableWidgets.add(new ScrollableWidget(enabledButton, enabledX, y, ROW_HEIGHT));
		}
		return y + ROW_GAP;
	}

	/**
	 * With a width of 86, minus sits at x, the value (86 - 44 = 42 wide) at x + 22 and plus at x +
	 * 66. Each click clamps the value to 0..1, saves and rebuilds.
	 */
	private void addAxisControls(Supplier<Float> getter, Consumer<Float> setter, float defaultValue, int x, int y, int width) {
		class_4185 minus = this.method_37063(class_4185.method_46430(class_2561.method_43470("-"), button -> {
			setter.accept(this.adjustAnchor(getter.get(), -ANCHOR_STEP));
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(x, y, 20, ROW_HEIGHT).method_46431());
		class_4185 value = this.method_37063(class_4185.method_46430(class_2561.method_43470(this.formatAnchorValue(getter.get())), button -> {
			setter.accept(defaultValue);
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(x + 22, y, width - 44, ROW_HEIGHT).method_46431());
		class_4185 plus = this.method_37063(class_4185.method_46430(class_2561.method_43470("+"), button -> {
			setter.accept(this.adjustAnchor(getter.get(), ANCHOR_STEP));
			ValraRiaConfigManager.INSTANCE.save();
			this.method_25426();
		}).method_46434(x + width - 20, y, 20, ROW_HEIGHT).method_46431());
		this.scrollableWidgets.add(new ScrollableWidget(minus, x, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(value, x + 22, y, ROW_HEIGHT));
		this.scrollableWidgets.add(new ScrollableWidget(plus, x + width - 20, y, ROW_HEIGHT));
	}

	/**
	 * Only widgets in scrollableWidgets are touched. For each one, the position is set to its base
	 * y minus the offset, and field_22763 and field_22764 are set to the band test. The tabs and
	 * footer button keep whatever state they had.
	 */
	private void updateScrollLayout() {
		for (ScrollableWidget placement : this.scrollableWidgets) {
			int y = placement.baseY - this.scrollOffset;
			// The test is inclusive of partial overlap. A widget counts as visible while any of
			// its 20 pixels lie inside contentTop..contentBottom.
			boolean visible = y + placement.height > this.contentTop && y < this.contentBottom;
			placement.widget.method_48229(placement.x, y);
			placement.widget.field_22763 = visible;
			placement.widget.field_22764 = visible;
		}
	}

	/**
	 * Returns the first region in insertion order that is within the band and under the pointer.
	 * Rows never share a base y, so at most one can match.
	 */
	private TooltipRegion getHoveredTooltip(int mouseX, int mouseY) {
		if (!this.isWithinContent(mouseX, mouseY)) {
			return null;
		}
		for (TooltipRegion region : this.tooltipRegions) {
			int y = region.baseY - this.scrollOffset;
			if (y + region.height > this.contentTop && y < this.contentBottom && region.contains(mouseX, mouseY, y)) {
				return region;
			}
		}
		return null;
	}

	/**
	 * Spans from 8 pixels left of the column to 20 pixels past it. That includes the scrollbar
	 * track at +370..+376, so the wheel also works over the bar.
	 */
	private boolean isWithinContent(double mouseX, double mouseY) {
		return mouseX >= this.contentLeft - CONTENT_PADDING && mouseX <= this.contentLeft + SECTION_WIDTH + 20
			&& mouseY >= this.contentTop && mouseY <= this.contentBottom;
	}

	/**
	 * Locale.ROOT keeps a dot as the decimal separator whatever the user's locale is, which these
	 * three formatters rely on.
	 */
	private String formatAnchorValue(float value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private String formatAlphaValue(float value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	private String formatScaleValue(float value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	/**
	 * A null volume is shown as 1.0 and clamped for display. The stored value is not changed here.
	 */
	private String formatSoundVolume(Float value) {
		float volume = value == null ? 1.0F : value;
		return String.format(Locale.ROOT, "%.1f", Math.max(NotificationManager.MIN_SOUND_VOLUME, Math.min(NotificationManager.MAX_SOUND_VOLUME, volume)));
	}

	/**
	 * Result is clamped to 0..1, so stepping past the screen edge holds at the edge.
	 */
	private float adjustAnchor(float value, float delta) {
		float next = value + delta;
		return Math.max(0.0F, Math.min(1.0F, next));
	}

	private float adjustAlpha(float value, float delta) {
		float next = value + delta;
		return Math.max(0.0F, Math.min(1.0F, next));
	}

	/**
	 * Example: 1.98 + 0.05 would be 2.03 and is held at 2.0. Stepping down stops at 0.25.
	 */
	private float adjustScale(float value, float delta) {
		float next = value + delta;
		return Math.max(0.25F, Math.min(2.0F, next));
	}

	/**
	 * A null volume is treated as 1.0 before the step, so the first + click on an unset volume
	 * gives 1.1 if the maximum allows it.
	 */
	private float adjustSoundVolume(Float value, float delta) {
		float current = value == null ? 1.0F : value;
		float next = current + delta;
		return Math.max(NotificationManager.MIN_SOUND_VOLUME, Math.min(NotificationManager.MAX_SOUND_VOLUME, next));
	}

	/**
	 * Null counts as 1, and any stored value is clamped into 1..10 for display.
	 */
	private int getBeepCount(Integer value) {
		return Math.max(1, Math.min(10, value == null ? 1 : value));
	}

	/**
	 * Steps from the clamped count. A null count plus 1 gives 2, and 10 plus 1 stays 10.
	 */
	private int adjustBeepCount(Integer value, int delta) {
		return Math.max(1, Math.min(10, this.getBeepCount(value) + delta));
	}

	/**
	 * A repeat of the current state returns at once. When field_22787 is null, only the flag
	 * changes and the blur option is left alone.
	 */
	private void setCleanHudPreview(boolean enabled) {
		if (this.cleanHudPreview == enabled) {
			return;
		}
		this.cleanHudPreview = enabled;
		if (this.field_22787 == null) {
			return;
		}
		if (enabled) {
			// Remember the user's menu blur so it can be restored afterwards
			if (this.previousMenuBlur == null) {
				this.previousMenuBlur = this.field_22787.field_1690.method_57703();
			}
			this.field_22787.field_1690.method_57702().method_41748(0);
		} else {
			this.restoreMenuBlur();
		}
	}

	/**
	 * Clearing previousMenuBlur after writing makes later calls do nothing, so both disabling the
	 * preview and method_25432 can call this safely.
	 */
	private void restoreMenuBlur() {
		if (this.field_22787 == null || this.previousMenuBlur == null) {
			return;
		}
		this.field_22787.field_1690.method_57702().method_41748(this.previousMenuBlur);
		this.previousMenuBlur = null;
	}

	/**
	 * Shows the prompt while waiting. When the stored code equals
	 * class_3675.field_16237.method_1444() it shows Unbound. Otherwise the text comes from looking
	 * the code up through class_3675.class_307.field_1668.
	 */
	private String getHudDetailsKeyButtonText() {
		if (this.waitingForHudDetailsKey) {
			return "Press key...";
		}
		int keyCode = MyReminderClient.getShowHudDetailsKeyCode();
		if (keyCode == class_3675.field_16237.method_1444()) {
			return "Unbound";
		}
		return class_3675.class_307.field_1668.method_1447(keyCode).method_27445().getString();
	}

	/**
	 * Null is normalized first, so an unset mode shows as 1 min.
	 */
	private String getItemClearTimerModeText(ValraRiaConfig.TimerHudItemClearMode mode) {
		return switch (this.normalizeItemClearTimerMode(mode)) {
			case ON -> "ON";
			case LAST_MINUTE -> "1 min";
			case OFF -> "OFF";
		};
	}

	/**
	 * Null falls back through normalizeLegendDetailsHudMode, which reads detailsHudAlwaysVisible.
	 */
	private String getLegendDetailsHudModeLabel(ValraRiaConfig.LegendDetailsHudMode mode) {
		return switch (this.normalizeLegendDetailsHudMode(mode)) {
			case HOLD_KEY -> "Hold Key";
			case ALWAYS -> "Always";
			case TOGGLE -> "Toggle";
		};
	}

	private String getCooldownDetailsHudModeLabel(ValraRiaConfig.CooldownDetailsHudMode mode) {
		return switch (this.normalizeCooldownDetailsHudMode(mode)) {
			case HOLD_KEY -> "Hold Key";
			case ALWAYS -> "Always";
			case TOGGLE -> "Toggle";
		};
	}

	/**
	 * Null shows as When Ready.
	 */
	private String getCooldownCompactHudModeLabel(ValraRiaConfig.CooldownCompactHudMode mode) {
		return switch (this.normalizeCooldownCompactHudMode(mode)) {
			case WHEN_READY -> "When Ready";
			case NEVER -> "Never";
		};
	}

	/**
	 * Matching compares the full int. A stored 0xFFFFFFFF matches no preset and is labelled
	 * #FFFFFF, because formatHexColor masks it to 24 bits.
	 */
	private PresetColor getPresetColor(int color) {
		for (PresetColor preset : MAIN_HUD_COLOR_PRESETS) {
			if (preset.color() == color) {
				return preset;
			}
		}
		return new PresetColor(this.formatHexColor(color), color);
	}

	/**
	 * The last preset wraps to the first, and any colour not in the list also jumps to the first
	 * preset.
	 */
	private int getNextPresetColor(int currentColor) {
		for (int i = 0; i < MAIN_HUD_COLOR_PRESETS.length; i++) {
			if (MAIN_HUD_COLOR_PRESETS[i].color() == currentColor) {
				return MAIN_HUD_COLOR_PRESETS[(i + 1) % MAIN_HUD_COLOR_PRESETS.length].color();
			}
		}
		return MAIN_HUD_COLOR_PRESETS[0].color();
	}

	private String formatHexColor(int color) {
		return String.format(Locale.ROOT, "#%06X", color & 0xFFFFFF);
	}

	/**
	 * The id is normalized before matching, so a bare id without a namespace still finds its
	 * preset name. Unmatched ids are shortened for the button.
	 */
	private String getSoundPresetLabel(String soundEventId) {
		String normalized = this.normalizeSoundEventId(soundEventId);
		for (SoundPreset preset : NOTIFICATION_SOUND_PRESETS) {
			if (preset.id().equals(normalized)) {
				return preset.name();
			}
		}
		return this.abbreviateSoundId(normalized);
	}

	/**
	 * A custom id not in the presets is replaced by the first preset on the next click.
	 */
	private String getNextSoundPresetId(String soundEventId) {
		String normalized = this.normalizeSoundEventId(soundEventId);
		for (int i = 0; i < NOTIFICATION_SOUND_PRESETS.length; i++) {
			if (NOTIFICATION_SOUND_PRESETS[i].id().equals(normalized)) {
				return NOTIFICATION_SOUND_PRESETS[(i + 1) % NOTIFICATION_SOUND_PRESETS.length].id();
			}
		}
		return NOTIFICATION_SOUND_PRESETS[0].id();
	}

	/**
	 * A missing or blank id becomes the first preset. Other ids are trimmed and get the minecraft
	 * namespace when they contain no colon.
	 */
	private String normalizeSoundEventId(String soundEventId) {
		if (soundEventId == null || soundEventId.isBlank()) {
			return NOTIFICATION_SOUND_PRESETS[0].id();
		}
		String id = soundEventId.trim();
		return id.contains(":") ? id : "minecraft:" + id;
	}

	/**
	 * The namespace is dropped only when text follows the colon. Longer results keep their last 15
	 * characters after "...", for 18 in total: "minecraft:entity.experience_orb.pickup" becomes
	 * "...ence_orb.pickup".
	 */
	private String abbreviateSoundId(String soundEventId) {
		String id = soundEventId;
		int namespaceIndex = id.indexOf(':');
		if (namespaceIndex >= 0 && namespaceIndex + 1 < id.length()) {
			id = id.substring(namespaceIndex + 1);
		}
		return id.length() <= 18 ? id : "..." + id.substring(id.length() - 15);
	}

	/**
	 * Cycles ON, LAST_MINUTE, OFF and back. Because null counts as LAST_MINUTE, the first click on
	 * an unset mode gives OFF.
	 */
	private ValraRiaConfig.TimerHudItemClearMode getNextItemClearTimerMode(ValraRiaConfig.TimerHudItemClearMode mode) {
		return switch (this.normalizeItemClearTimerMode(mode)) {
			case ON -> ValraRiaConfig.TimerHudItemClearMode.LAST_MINUTE;
			case LAST_MINUTE -> ValraRiaConfig.TimerHudItemClearMode.OFF;
			case OFF -> ValraRiaConfig.TimerHudItemClearMode.ON;
		};
	}

	private ValraRiaConfig.TimerHudItemClearMode normalizeItemClearTimerMode(ValraRiaConfig.TimerHudItemClearMode mode) {
		return mode == null ? ValraRiaConfig.TimerHudItemClearMode.LAST_MINUTE : mode;
	}

	private ValraRiaConfig.LegendDetailsHudMode getNextLegendDetailsHudMode(ValraRiaConfig.LegendDetailsHudMode mode) {
		return switch (this.normalizeLegendDetailsHudMode(mode)) {
			case HOLD_KEY -> ValraRiaConfig.LegendDetailsHudMode.ALWAYS;
			case ALWAYS -> ValraRiaConfig.LegendDetailsHudMode.TOGGLE;
			case TOGGLE -> ValraRiaConfig.LegendDetailsHudMode.HOLD_KEY;
		};
	}

	/**
	 * A stored mode wins. Without one, detailsHudAlwaysVisible decides between ALWAYS and
	 * HOLD_KEY.
	 */
	private ValraRiaConfig.LegendDetailsHudMode normalizeLegendDetailsHudMode(ValraRiaConfig.LegendDetailsHudMode mode) {
		if (mode != null) {
			return mode;
		}
		return ValraRiaConfigManager.INSTANCE.getConfig().huds.detailsHudAlwaysVisible
			? ValraRiaConfig.LegendDetailsHudMode.ALWAYS
			: ValraRiaConfig.LegendDetailsHudMode.HOLD_KEY;
	}

	/**
	 * Same three-step cycle as the legend details mode, starting from the normalized value.
	 */
	private ValraRiaConfig.CooldownDetailsHudMode getNextCooldownDetailsHudMode(ValraRiaConfig.CooldownDetailsHudMode mode) {
		return switch (this.normalizeCooldownDetailsHudMode(mode)) {
			case HOLD_KEY -> ValraRiaConfig.CooldownDetailsHudMode.ALWAYS;
			case ALWAYS -> ValraRiaConfig.CooldownDetailsHudMode.TOGGLE;
			case TOGGLE -> ValraRiaConfig.CooldownDetailsHudMode.HOLD_KEY;
		};
	}

	/**
	 * A stored mode wins. Without one, cooldownHudExpandedAlwaysVisible decides between ALWAYS and
	 * HOLD_KEY.
	 */
	private ValraRiaConfig.CooldownDetailsHudMode normalizeCooldownDetailsHudMode(ValraRiaConfig.CooldownDetailsHudMode mode) {
		if (mode != null) {
			return mode;
		}
		return ValraRiaConfigManager.INSTANCE.getConfig().huds.cooldownHudExpandedAlwaysVisible
			? ValraRiaConfig.CooldownDetailsHudMode.ALWAYS
			: ValraRiaConfig.CooldownDetailsHudMode.HOLD_KEY;
	}

	/**
	 * Alternates between the two compact modes, starting from WHEN_READY when unset.
	 */
	private ValraRiaConfig.CooldownCompactHudMode getNextCooldownCompactHudMode(ValraRiaConfig.CooldownCompactHudMode mode) {
		return switch (this.normalizeCooldownCompactHudMode(mode)) {
			case WHEN_READY -> ValraRiaConfig.CooldownCompactHudMode.NEVER;
			case NEVER -> ValraRiaConfig.CooldownCompactHudMode.WHEN_READY;
		};
	}

	private ValraRiaConfig.CooldownCompactHudMode normalizeCooldownCompactHudMode(ValraRiaConfig.CooldownCompactHudMode mode) {
		return mode == null ? ValraRiaConfig.CooldownCompactHudMode.WHEN_READY : mode;
	}

	/**
	 * Maps an option key to its settings object in the current config. Any key not listed falls
	 * back to the stsAvailable settings, so edits to such a rule land there.
	 */
	private ValraRiaConfig.NotificationRuleSettings getNotificationRuleSettings(String key) {
		return switch (key) {
			case "stsAvailable" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.stsAvailable;
			case "eggReady" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.eggReady;
			case "raidStarted" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.raidStarted;
			case "legendarySoon" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.legendarySoon;
			case "legendarySpawned" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.legendarySpawned;
			case "roamingAuraBiome" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.roamingAuraBiome;
			case "legendarySpawnReminder3Min" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.legendarySpawnReminder3Min;
			case "legendarySpawnReminder1Min" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.legendarySpawnReminder1Min;
			case "raidStartReminder1Min" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.raidStartReminder1Min;
			case "wondertradeReady" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.wondertradeReady;
			case "friendJoin" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.friendJoin;
			case "friendLeave" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.friendLeave;
			case "baitDepleted" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.baitDepleted;
			case "showFriendsOnlineOnJoin" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.showFriendsOnlineOnJoin;
			case "uncaughtSpawnAlert" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.uncaughtSpawnAlert;
			case "bossFinderNotification" -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.bossFinderNotification;
			default -> ValraRiaConfigManager.INSTANCE.getConfig().notifications.stsAvailable;
		};
	}

	/**
	 * baseY is the unscrolled row top. textOffsetY moves the text down within the 20 pixel row: 6
	 * for row labels, 5 for page labels.
	 */
	@Environment(EnvType.CLIENT)
	private record LabelLine(int x, int baseY, String text, int color, int textOffsetY) {}

	/**
	 * The rectangle is half-open: a pointer exactly at x + width or at the bottom edge is outside.
	 * contains takes the scrolled y, because only baseY is stored.
	 */
	@Environment(EnvType.CLIENT)
	private record TooltipRegion(int x, int baseY, int width, int height, String text) {
		private boolean contains(int mouseX, int mouseY, int actualY) {
			return mouseX >= this.x && mouseX < this.x + this.width && mouseY >= actualY && mouseY < actualY + this.height;
		}
	}

	/**
	 * Stores the fixed x and unscrolled base y that updateScrollLayout combines with scrollOffset
	 * on every layout pass.
	 */
	@Environment(EnvType.CLIENT)
	private record ScrollableWidget(class_339 widget, int x, int baseY, int height) {}

	/**
	 * name is the button label shown for a matching colour.
	 */
	@Environment(EnvType.CLIENT)
	private record PresetColor(String name, int color) {}

	/**
	 * id is matched against the normalized sound id; name is the label shown on the cycle button.
	 */
	@Environment(EnvType.CLIENT)
	private record SoundPreset(String name, String id) {}

	/**
	 * Each page's title is used for its header tab and for the subtitle drawn at y 40.
	 */
	@Environment(EnvType.CLIENT)
	private enum ConfigPage {
		NOTIFICATIONS("Notifications"),
		HUDS("HUD"),
		MISC("Misc");

		private final String title;

		ConfigPage(String title) {
			this.title = title;
		}
	}
}
