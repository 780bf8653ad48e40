// Part of the stand-in host: stands in for Fabric Loader starting the mod and for the Minecraft
// client feeding it. It reads fabric.mod.json, calls the entry points, then turns each console line
// (typed, or from a script file) into one action of the game or the player; "help" lists them.
package host;

import com.cobblemon.mod.common.api.pokedex.PokedexEntryProgress;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattleSide;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestion;
import com.terraformersmc.modmenu.api.ModMenuApi;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.item.v1.ItemTooltipCallback;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1703;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_345;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_638;
import net.minecraft.class_642;
import net.minecraft.class_746;
import net.minecraft.class_7157;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9331;
import net.minecraft.server.MinecraftServer;
import xaero.hud.minimap.radar.state.RadarList;

public final class ConsoleHost {
    private static final String HELP = String.join("\n",
            "/<command>                      type a command (client commands run here, others go to the server)",
            "suggest /<partial command>      list the completions for a partly typed command",
            "recv <text> [|| <hover text>]   a line the server sends (optionally with hover text)",
            "chat <sender> <text>            a player chat line",
            "tick [n] | wait <seconds>       let ticks (and frames) pass; wait also lets real time pass",
            "join <address> [names...]       join a server whose tab list holds these names",
            "tablist [names...] | leave      set the tab list | disconnect",
            "time <ticks> | weather clear|rain|thunder | biome <id> | pos <x> <y> <z>",
            "spawn <species> [name=..] [owner=..] [pos=x,y,z] [level=n] [dex=unregistered|seen|owned] [plushie]",
            "despawn <species>               the first loaded Pokemon of that species unloads",
            "species <name>=<dex>[:seen|owned] ...  register species (dex number) and set their Pokedex progress",
            "battle <opponent> | battleend   a Cobblemon battle starts | ends",
            "bossbar <text> | bossbars clear show a boss bar | remove them all",
            "hold <item> | inv <slot> <item> the held item | an inventory slot",
            "   item: <id>[;name=<text>][;bait][;custom=<key>][;comp=<type>=<text>]",
            "container <title> [rows]        open a container screen; slot <i> <item> fills it",
            "hover <slot> | click <slot>     point at | click a container slot",
            "key <code> down|up              hold or release a key (342 = left alt, the HUD-details key)",
            "modmenu                         open the mod's config screen from the Mod Menu entry",
            "widgets | press <label>         list the open screen's widgets | click one by its label",
            "mouse <x> <y> [button] | release <x> <y> | drag <x> <y> <dx> <dy> | scroll <x> <y> <amount>",
            "type <text> | keypress <code> | esc   type into | press a key on | close the open screen",
            "tooltip <item>                  print an item's tooltip",
            "frame [file.png]                render a frame, print the strings drawn, optionally save it",
            "chatlog [n] | clipboard | sounds | radar | entities (glowing ones marked) | blurs | help | quit");

    private static class_310 client;
    private static ModMenuApi modMenu;
    private static final CommandDispatcher<FabricClientCommandSource> DISPATCHER = new CommandDispatcher<>();
    private static final FabricClientCommandSource COMMAND_SOURCE = () -> client;
    public static final RadarList RADAR = new RadarList();
    private static final class_1299<PokemonEntity> POKEMON_TYPE = class_7923.field_41177.register(
            class_2960.method_60655("cobblemon", "pokemon"), new class_1299<>());
    private static final class_1299<class_746> PLAYER_TYPE = class_7923.field_41177.register(
            class_2960.method_60654("player"), new class_1299<>());
    private static final class_9331<Object> BAIT = class_7923.field_49658.register(
            class_2960.method_60655("cobblemon", "bait"), new class_9331<>("cobblemon:bait"));
    private static int mouseX;
    private static int mouseY;
    public static class_332 lastFrame;

    private ConsoleHost() {
    }

    public static void main(String[] args) throws Exception {
        start();
        Reader source = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]), StandardCharsets.UTF_8)
                : new InputStreamReader(System.in, StandardCharsets.UTF_8);
        BufferedReader in = new BufferedReader(source);
        System.out.println("[host] ready; type help");
        for (String line = in.readLine(); line != null && !line.trim().equals("quit"); line = in.readLine()) {
            if (!line.isBlank() && !line.trim().startsWith("#")) {
                System.out.println("> " + line.trim());
                try {
                    exec(line.trim());
                } catch (RuntimeException e) {
                    System.out.println("[host] " + e);
                }
            }
        }
    }

    /** Creates the client and starts the mod from fabric.mod.json, once per JVM. */
    public static synchronized class_310 start() throws Exception {
        if (client != null) {
            return client;
        }
        File runDir = FabricLoader.getInstance().getGameDir().toFile();
        runDir.mkdirs();
        client = new class_310(runDir);
        JsonObject mod;
        try (Reader reader = new InputStreamReader(ConsoleHost.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            mod = JsonParser.parseReader(reader).getAsJsonObject();
        }
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        for (Object main : create(entrypoints.getAsJsonArray("main"))) {
            ((ModInitializer) main).onInitialize();
        }
        for (Object clientEntry : create(entrypoints.getAsJsonArray("client"))) {
            ((ClientModInitializer) clientEntry).onInitializeClient();
        }
        modMenu = (ModMenuApi) create(entrypoints.getAsJsonArray("modmenu")).get(0);
        // Fabric API fires this callback each time the client joins a server; here it fires once
        // at start with a fresh registry access, so the command tree outlives join and leave.
        ClientCommandRegistrationCallback.EVENT.invoker().register(DISPATCHER, new class_7157());
        client.method_1514();
        new MinecraftServer().method_3735();
        return client;
    }

    private static List<Object> create(JsonArray classes) throws Exception {
        List<Object> out = new ArrayList<>();
        for (var name : classes) {
            // Only plain class names with a no-argument constructor work here; Fabric Loader also
            // accepts Class::member references and object entries that name an adapter.
            out.add(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance());
        }
        return out;
    }

    /** Runs one console line. */
    public static void exec(String line) throws RuntimeException {
        String[] words = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1).trim() : "";
        try {
            run(words, rest, line);
        } catch (Exception e) {
            throw e instanceof RuntimeException runtime ? runtime : new RuntimeException(e);
        }
    }

    private static void run(String[] w, String rest, String line) throws Exception {
        if (line.startsWith("/")) {
            typeCommand(line.substring(1));
            return;
        }
        switch (w[0]) {
            case "help" -> System.out.println(HELP);
            case "suggest" -> System.out.println("[suggestions] " + String.join(", ", suggestions(rest)));
            case "recv" -> {
                String[] parts = rest.split("\\s*\\|\\|\\s*", 2);
                class_5250 text = class_2561.method_43470(parts[0]);
                if (parts.length > 1) {
                    class_2568 hover = new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470(parts[1]));
                    text.method_27694(style -> style.method_10949(hover));
                }
                receive(text);
            }
            case "chat" -> {
                class_2561 text = class_2561.method_43470("<" + w[1] + "> " + rest.substring(w[1].length()).trim());
                client.field_1705.method_1743().method_1812(text);
                // ALLOW_CHAT is never fired, and the message parameters are null where Fabric API
                // passes them; a listener cannot block the line, which is already in chat.
                ClientReceiveMessageEvents.CHAT.invoker().onReceiveChatMessage(text, null, new GameProfile(UUID.randomUUID(), w[1]), null, java.time.Instant.now());
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1, false);
            case "wait" -> tick((int) Math.round(Double.parseDouble(w[1]) * 20), true);
            case "join" -> join(w);
            case "tablist" -> setTabList(w, 1);
            case "leave" -> {
                ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.networkHandler, client);
                client.networkHandler = null;
                client.serverInfo = null;
                client.field_1687 = null;
                client.field_1724 = null;
                client.method_1507(null);
            }
            case "time" -> world().timeOfDay = Long.parseLong(w[1]);
            case "weather" -> {
                world().raining = !w[1].equals("clear");
                world().thundering = w[1].equals("thunder");
            }
            case "biome" -> world().biome = class_2960.method_60654(w[1]);
            case "pos" -> client.field_1724.pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
            case "spawn" -> spawn(w);
            case "species" -> {
                for (int i = 1; i < w.length; i++) {
                    String[] kv = w[i].split("[=:]");
                    Species species = PokemonSpecies.getByName(kv[0]);
                    species = species != null ? species : PokemonSpecies.register(kv[0], Integer.parseInt(kv[1]));
                    CobblemonClient.INSTANCE.getClientPokedexData().knowledge.put(species.getResourceIdentifier(),
                            PokedexEntryProgress.valueOf(kv.length > 2 ? kv[2].toUpperCase(Locale.ROOT) : "UNREGISTERED"));
                }
            }
            case "despawn" -> {
                for (class_1297 entity : new ArrayList<>(world().entities)) {
                    if (entity instanceof PokemonEntity pokemon && pokemon.getPokemon().getSpecies().getName().equalsIgnoreCase(w[1])) {
                        world().entities.remove(entity);
                        entity.removed = true;
                        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, world());
                        break;
                    }
                }
            }
            case "battle" -> CobblemonClient.INSTANCE.battle = new ClientBattle(
                    new ClientBattleSide(List.of(new ClientBattleActor(client.field_1724.method_5667(), class_2561.method_43470(client.session.method_1676())))),
                    new ClientBattleSide(List.of(new ClientBattleActor(UUID.randomUUID(), class_2561.method_43470(rest)))), null);
            case "battleend" -> CobblemonClient.INSTANCE.battle = null;
            case "bossbar" -> client.field_1705.method_1740().show(new class_345(UUID.randomUUID(), class_2561.method_43470(rest)));
            case "bossbars" -> client.field_1705.method_1740().clear();
            case "hold" -> client.field_1724.method_31548().field_7547.set(client.field_1724.method_31548().field_7545, item(rest));
            case "inv" -> client.field_1724.method_31548().field_7547.set(Integer.parseInt(w[1]), item(rest.substring(w[1].length()).trim()));
            case "container" -> openContainer(w);
            case "slot" -> container().method_17577().field_7761.get(Integer.parseInt(w[1])).stack = item(rest.substring(w[1].length()).trim());
            case "hover" -> {
                pointAtSlot(Integer.parseInt(w[1]));
                frame(null);
            }
            case "click" -> {
                pointAtSlot(Integer.parseInt(w[1]));
                // As in the game, a frame renders with the pointer over the slot before the click.
                frame(null);
                client.field_1755.method_25402(mouseX, mouseY, 0);
            }
            case "key" -> {
                if (w[2].equals("down")) {
                    class_3675.heldKeys.add(Integer.parseInt(w[1]));
                } else {
                    class_3675.heldKeys.remove(Integer.parseInt(w[1]));
                }
            }
            case "modmenu" -> client.method_1507(modMenu.getModConfigScreenFactory().create(client.field_1755));
            case "widgets" -> {
                System.out.println("[screen] " + (client.field_1755 == null ? "none" : client.field_1755.method_25440().getString()));
                if (client.field_1755 != null) {
                    for (class_339 widget : client.field_1755.children()) {
                        if (widget.field_22764) {
                            System.out.printf("  [%s] at %d,%d %dx%d%s%n", widget.method_25369() == null ? "" : widget.method_25369().getString(),
                                    widget.x, widget.y, widget.width, widget.height, widget.field_22763 ? "" : " (inactive)");
                        }
                    }
                }
            }
            case "press" -> press(rest);
            case "mouse" -> {
                mouseX = Integer.parseInt(w[1]);
                mouseY = Integer.parseInt(w[2]);
                client.field_1755.method_25402(mouseX, mouseY, w.length > 3 ? Integer.parseInt(w[3]) : 0);
            }
            case "release" -> client.field_1755.method_25406(Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0);
            case "drag" -> client.field_1755.method_25403(Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0, Double.parseDouble(w[3]), Double.parseDouble(w[4]));
            case "scroll" -> client.field_1755.method_25401(Integer.parseInt(w[1]), Integer.parseInt(w[2]), 0, Double.parseDouble(w[3]));
            case "type" -> rest.chars().forEach(c -> client.field_1755.method_25400((char) c, 0));
            case "keypress" -> client.field_1755.method_25404(Integer.parseInt(w[1]), 0, 0);
            case "esc" -> client.field_1755.method_25404(256, 0, 0);
            case "tooltip" -> {
                class_1799 stack = item(rest);
                List<class_2561> lines = new ArrayList<>(List.of(stack.method_7964()));
                // The real game adds more lines than the name before this callback and passes a
                // non-null tooltip context and type; here only the name comes first and both are
                // null.
                ItemTooltipCallback.EVENT.invoker().getTooltip(stack, null, null, lines);
                lines.forEach(l -> System.out.println("[tooltip] " + l.getString()));
            }
            case "frame" -> {
                frame(w.length > 1 ? new File(w[1]) : null);
                lastFrame.drawnStrings.forEach(s -> System.out.println("[drawn] " + s));
            }
            case "chatlog" -> {
                List<class_2561> messages = client.field_1705.method_1743().messages;
                int from = w.length > 1 ? Math.max(0, messages.size() - Integer.parseInt(w[1])) : 0;
                messages.subList(from, messages.size()).forEach(m -> System.out.println("[chatlog] " + m.getString()));
            }
            case "clipboard" -> System.out.println("[clipboard] " + client.field_1774.method_1460());
            case "sounds" -> client.soundManager.played.forEach(s -> System.out.println("[played] " + s));
            case "entities" -> world().entities.forEach(e -> System.out.println("[entity] " + e.method_5476().getString() + (e.method_5851() ? " (glowing)" : "")));
            case "blurs" -> System.out.println("[blurs] menu background blurs applied: " + class_437.blursApplied);
            case "radar" -> RADAR.entities.forEach(e -> System.out.println("[radar] " + e.method_5476().getString()));
            default -> System.out.println("[host] unknown action; type help");
        }
    }

    /** A line from the server: shown in chat, then handed to the received-message event. */
    public static void receive(class_2561 text) {
        // ALLOW_GAME and MODIFY_GAME are never fired, so a listener cannot hide or rewrite the
        // line before it is shown, as it can under Fabric API.
        client.field_1705.method_1743().method_1812(text);
        ClientReceiveMessageEvents.GAME.invoker().onReceiveGameMessage(text, false);
    }

    /** The completions the client dispatcher offers for a partly typed command. */
    public static List<String> suggestions(String typed) throws Exception {
        List<String> texts = new ArrayList<>();
        for (Suggestion s : DISPATCHER.getCompletionSuggestions(typed.startsWith("/") ? typed.substring(1) : typed, COMMAND_SOURCE).get().getList()) {
            texts.add(s.getText());
        }
        return texts;
    }

    /** Client commands run through the dispatcher; any other command is sent to the server. */
    public static void typeCommand(String command) {
        if (DISPATCHER.hasCommand(command)) {
            try {
                DISPATCHER.execute(command, COMMAND_SOURCE);
            } catch (CommandSyntaxException e) {
                client.field_1705.method_1743().method_1812(class_2561.method_43470(e.getMessage()));
            }
        } else {
            // Only COMMAND fires here; Fabric API's ALLOW_COMMAND and MODIFY_COMMAND, which can
            // cancel or rewrite a command, are never invoked.
            ClientSendMessageEvents.COMMAND.invoker().onSendCommandMessage(command);
            System.out.println("[host] sent to the server: /" + command);
        }
    }

    /** Each tick runs queued tasks, the tick event and one frame; real time passes when asked. */
    public static void tick(int ticks, boolean realTime) throws Exception {
        for (int i = 0; i < ticks; i++) {
            while (!client.tasks.isEmpty()) {
                client.tasks.poll().run();
            }
            // Only the end-of-tick event fires; Fabric API also fires START_CLIENT_TICK before
            // each tick, and the real client renders frames apart from ticks rather than exactly
            // one per tick.
            ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            frame(null);
            if (realTime) {
                Thread.sleep(50);
            }
        }
    }

    public static void frame(File png) throws java.io.IOException {
        class_332 context = new class_332(client.method_22683().method_4486(), client.method_22683().method_4502());
        // A plain sky stands in for the world behind the HUD, a dark fill for the title screen.
        context.method_25294(0, 0, context.method_51421(), context.method_51443(), client.field_1687 != null ? 0xFF5A7FA8 : 0xFF202020);
        if (client.field_1687 != null) {
            client.field_1705.method_1740().method_1796(context);
            HudRenderCallback.EVENT.invoker().onHudRender(context, 0.0F);
        }
        if (client.field_1755 != null) {
            client.field_1755.method_25394(context, mouseX, mouseY, 0.0F);
        }
        lastFrame = context;
        if (png != null) {
            ImageIO.write(context.image, "png", png);
            System.out.println("[host] frame written to " + png.getAbsolutePath());
        }
    }

    private static void join(String[] w) {
        client.serverInfo = new class_642(w[1]);
        client.networkHandler = new class_634();
        client.field_1687 = new class_638();
        client.field_1724 = new class_746(PLAYER_TYPE);
        client.field_1724.name = class_2561.method_43470(client.session.method_1676());
        setTabList(w, 2);
        // Fabric API passes a packet sender here and fires the INIT connection event before JOIN;
        // this host passes null and skips INIT.
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(client.networkHandler, null, client);
    }

    private static void setTabList(String[] w, int from) {
        client.networkHandler.playerList.clear();
        for (int i = from; i < w.length; i++) {
            client.networkHandler.playerList.add(new net.minecraft.class_640(new GameProfile(UUID.randomUUID(), w[i])));
        }
    }

    private static class_638 world() {
        return client.field_1687;
    }

    private static void spawn(String[] w) {
        Species species = PokemonSpecies.getByName(w[1]);
        if (species == null) {
            species = PokemonSpecies.register(w[1], PokemonSpecies.getSpecies().size() + 1);
        }
        PokemonEntity entity = new PokemonEntity(POKEMON_TYPE, new Pokemon(species));
        entity.name = class_2561.method_43470(species.getName());
        entity.pos = client.field_1724.method_24515();
        for (int i = 2; i < w.length; i++) {
            String[] kv = w[i].split("=", 2);
            switch (kv[0]) {
                case "name" -> entity.getPokemon().nickname = class_2561.method_43470(kv[1].replace('_', ' '));
                case "owner" -> entity.owner = UUID.nameUUIDFromBytes(kv[1].getBytes(StandardCharsets.UTF_8));
                case "pos" -> {
                    String[] p = kv[1].split(",");
                    entity.pos = new class_2338(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
                }
                case "level" -> entity.getPokemon().level = Integer.parseInt(kv[1]);
                case "dex" -> CobblemonClient.INSTANCE.getClientPokedexData().knowledge.put(species.getResourceIdentifier(),
                        PokedexEntryProgress.valueOf(kv[1].toUpperCase(Locale.ROOT)));
                case "plushie" -> List.of("HideLabel", "Silent", "Unbattleable").forEach(key -> entity.nbt.method_10556(key, true));
                default -> entity.getAspects().add(kv[0]);
            }
        }
        world().entities.add(entity);
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, world());
        RADAR.add(entity);
    }

    /** An item: "<id>[;name=<text>][;bait][;custom=<key>][;comp=<type>=<text>]". */
    public static class_1799 item(String spec) {
        String[] parts = spec.split(";");
        class_1799 stack = new class_1799(class_1792.byId(parts[0].trim()), 1);
        for (int i = 1; i < parts.length; i++) {
            String[] kv = parts[i].trim().split("=", 2);
            switch (kv[0]) {
                case "name" -> stack.name = class_2561.method_43470(kv[1]);
                case "bait" -> stack.method_57379(BAIT, "bait");
                case "custom" -> {
                    class_2487 tag = new class_2487();
                    tag.method_10556(kv[1], true);
                    stack.method_57379(net.minecraft.class_9334.field_49628, new class_9279(tag));
                }
                case "comp" -> {
                    String[] typeAndValue = kv[1].split("=", 2);
                    stack.method_57379(new class_9331<>(typeAndValue[0]), typeAndValue[1]);
                }
                default -> throw new IllegalArgumentException("unknown item part " + parts[i]);
            }
        }
        return stack;
    }

    private static void openContainer(String[] w) {
        boolean hasRows = w.length > 2 && w[w.length - 1].matches("\\d");
        int rows = hasRows ? Integer.parseInt(w[w.length - 1]) : 3;
        String title = String.join(" ", java.util.Arrays.copyOfRange(w, 1, hasRows ? w.length - 1 : w.length));
        class_1703 handler = new class_1703();
        for (int i = 0; i < rows * 9; i++) {
            handler.field_7761.add(new class_1735(8 + (i % 9) * 18, 18 + (i / 9) * 18));
        }
        client.method_1507(new class_465<>(handler, client.field_1724.method_31548(), class_2561.method_43470(title)));
    }

    private static class_465<?> container() {
        return (class_465<?>) client.field_1755;
    }

    private static void pointAtSlot(int index) {
        class_437 screen = client.field_1755;
        class_1735 slot = container().method_17577().field_7761.get(index);
        mouseX = (screen.field_22789 - 176) / 2 + slot.field_7873 + 8;
        mouseY = (screen.field_22790 - 166) / 2 + slot.field_7872 + 8;
    }

    /**
     * Clicks the first shown, active widget labelled exactly the text, else the first whose label
     * contains it (case ignored), so "press ON" does not hit "Notifications".
     */
    public static void press(String label) {
        String wanted = label.toLowerCase(Locale.ROOT);
        for (boolean exact : new boolean[] {true, false}) {
            for (class_339 widget : new ArrayList<>(client.field_1755.children())) {
                String text = widget.method_25369() == null ? "" : widget.method_25369().getString().toLowerCase(Locale.ROOT);
                if (widget.field_22764 && widget.field_22763 && (exact ? text.equals(wanted) : text.contains(wanted))) {
                    mouseX = widget.x + widget.width / 2;
                    mouseY = widget.y + widget.height / 2;
                    client.field_1755.method_25402(mouseX, mouseY, 0);
                    // The click may have closed the screen ("Done").
                    if (client.field_1755 != null) {
                        client.field_1755.method_25406(mouseX, mouseY, 0);
                    }
                    return;
                }
            }
        }
        System.out.println("[host] no widget labelled " + label);
    }
}
