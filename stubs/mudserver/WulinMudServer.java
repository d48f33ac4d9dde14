/*
 * Stand-in for the Wulin MUD game server, which is not rebuilt: a small telnet-style text server on
 * 127.0.0.1 that speaks GBK and answers with the lines the client recognises
 * (com.cymevo.muds.data.model.WulinRegEx): login and registration, a few rooms with a small map of
 * exits, a paged news text, a map and tables framed by group bars, the beep line, the "r" alias and
 * its error, and a reply to every other command. Accounts live in memory while it runs.
 *
 * Start it alone with: java -cp target/classes mudserver.WulinMudServer [port]
 */
package mudserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WulinMudServer {

    public static final int DEFAULT_PORT = 4000;
    /** An account that exists from the start. */
    public static final String KNOWN_ID = "tester";
    public static final String KNOWN_PWD = "123456";

    static final Charset GBK = Charset.forName("GBK");
    static final String ESC = "\u001b[";
    static final String BAR = "≡──────────────────────────────≡";
    static final String FINISH = "[输入时暂存讯息]";
    static final String ASK_NEW_ID = "新建账号首先请输入您的英文名字：";
    static final String ASK_PWD = "请输入该角色的密码：";
    static final String[] GREETING = {
            ESC + "1;33m武林MUD" + ESC + "0m 欢迎您光临！",
            "请输入您的英文名字（新玩家请输入 new 注册）："};

    private final int mPort;
    private final Map<String, String> mAccounts = new ConcurrentHashMap<>();
    private ServerSocket mServerSocket;
    /** A hung server: while set, commands go unanswered. */
    private volatile boolean mSilent;

    public WulinMudServer(int port) {
        mPort = port;
        mAccounts.put(KNOWN_ID, KNOWN_PWD);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        WulinMudServer server = new WulinMudServer(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        server.start();
        System.out.println("Wulin MUD stand-in listening on 127.0.0.1:" + server.mPort);
        Thread.currentThread().join(); // serve until the process is stopped
    }

    public synchronized void start() throws IOException {
        mServerSocket = new ServerSocket();
        mServerSocket.setReuseAddress(true);
        mServerSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), mPort));
        final ServerSocket serverSocket = mServerSocket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        Thread player = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new Player(socket).run();
                            }
                        }, "mud-player");
                        player.setDaemon(true);
                        player.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "mud-acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void setSilent(boolean silent) {
        mSilent = silent;
    }

    public synchronized void stop() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
        }
    }

    /** A room: its name, place, description and exits (direction word to room id). */
    static final class Room {
        final String id;
        final String name;
        final String place;
        final String desc;
        final Map<String, String> exits = new LinkedHashMap<>();

        Room(String id, String name, String place, String desc, String... exits) {
            this.id = id;
            this.name = name;
            this.place = place;
            this.desc = desc;
            for (int i = 0; i < exits.length; i += 2) {
                this.exits.put(exits[i], exits[i + 1]);
            }
        }
    }

    static final Map<String, Room> ROOMS = new LinkedHashMap<>();
    static final Map<String, String> DIRECTIONS = new LinkedHashMap<>();

    static {
        room(new Room("guangchang", "扬州广场", "扬州", "这里是扬州城的中心广场，人来人往，十分热闹。",
                "n", "beidajie", "s", "nandajie", "e", "dongdajie", "w", "xidajie"));
        room(new Room("beidajie", "北大街", "扬州", "北大街上店铺林立。", "s", "guangchang"));
        room(new Room("nandajie", "南大街", "扬州", "南大街通往城南。", "n", "guangchang"));
        room(new Room("dongdajie", "东大街", "扬州", "东大街上有一家客栈。", "w", "guangchang"));
        room(new Room("xidajie", "西大街", "扬州", "西大街十分冷清。", "e", "guangchang"));
        String[][] words = {{"n", "north"}, {"s", "south"}, {"e", "east"}, {"w", "west"}};
        for (String[] word : words) {
            DIRECTIONS.put(word[0], word[0]);
            DIRECTIONS.put(word[1], word[0]);
        }
    }

    private static void room(Room room) {
        ROOMS.put(room.id, room);
    }

    enum Stage {NAME, PASSWORD, NEW_ID, NEW_CONFIRM, NEW_SURNAME, NEW_GIVEN, NEW_MANAGE_PWD, NEW_PWD,
        NEW_EMAIL, NEW_GENDER, NEW_SURVEY, GAME, PAGING}

    /** One connection. */
    final class Player {
        private final Socket mSocket;
        private OutputStream mOut;
        private Stage mStage = Stage.NAME;
        private String mId;
        private String mNewPwd;
        private Room mRoom = ROOMS.get("guangchang");
        private int mPage;

        Player(Socket socket) {
            mSocket = socket;
        }

        void run() {
            try {
                mOut = mSocket.getOutputStream();
                send(GREETING);
                InputStream in = mSocket.getInputStream();
                ByteArrayOutputStream line = new ByteArrayOutputStream();
                int b;
                while ((b = in.read()) != -1) {
                    if (b == 255) { // telnet command: IAC
                        int cmd = in.read();
                        if (cmd >= 251 && cmd <= 254) {
                            in.read();
                        } else if (cmd == 250) {
                            int prev = 0;
                            int c;
                            while ((c = in.read()) != -1 && !(prev == 255 && c == 240)) {
                                prev = c;
                            }
                        } else if (cmd == 255) {
                            line.write(255);
                        }
                    } else if (b == '\n') {
                        String text = new String(line.toByteArray(), GBK).replace("\r", "").replace("\0", "");
                        line.reset();
                        if (!mSilent && !handle(text.trim())) {
                            break;
                        }
                    } else {
                        line.write(b);
                    }
                }
            } catch (IOException ignored) {
                // the player went away
            } finally {
                try {
                    mSocket.close();
                } catch (IOException ignored) {
                }
            }
        }

        synchronized void send(String... lines) throws IOException {
            StringBuilder text = new StringBuilder();
            for (String line : lines) {
                text.append(line).append("\r\n");
            }
            mOut.write(text.toString().getBytes(GBK));
            mOut.flush();
        }

        /** Answers one line; false ends the connection. */
        boolean handle(String cmd) throws IOException {
            if ("quit".equals(cmd)) {
                send("欢迎下次再来！");
                return false;
            }
            switch (mStage) {
                case NAME:
                    if ("new".equals(cmd)) {
                        mStage = Stage.NEW_ID;
                        send(ASK_NEW_ID);
                    } else if (mAccounts.containsKey(cmd)) {
                        mId = cmd;
                        mStage = Stage.PASSWORD;
                        send(ASK_PWD);
                    } else {
                        send("没有这个角色。", GREETING[1]);
                    }
                    return true;
                case PASSWORD:
                    if (cmd.isEmpty()) { // nothing typed: the question again
                        send(ASK_PWD);
                        return true;
                    }
                    if (!cmd.equals(mAccounts.get(mId))) {
                        send(ESC + "1;31m密码错误！" + ESC + "0m");
                        return false;
                    }
                    enterGame("重新欢迎你回到武林世界！");
                    return true;
                case NEW_ID:
                    if (!cmd.matches("[a-z]{3,12}") || mAccounts.containsKey(cmd)) {
                        send("这个名字不能用，" + ASK_NEW_ID);
                    } else {
                        mId = cmd;
                        mStage = Stage.NEW_CONFIRM;
                        send("使用 " + cmd + " 这个名字将会创造一个新的人物，您确定吗(y/n)？");
                    }
                    return true;
                case NEW_CONFIRM:
                    if ("y".equals(cmd)) {
                        ask(Stage.NEW_SURNAME, "请输入您的中文姓氏：");
                    } else {
                        ask(Stage.NEW_ID, ASK_NEW_ID);
                    }
                    return true;
                case NEW_SURNAME:
                    ask(Stage.NEW_GIVEN, "请输入您的中文名字：");
                    return true;
                case NEW_GIVEN:
                    ask(Stage.NEW_MANAGE_PWD, "请设定您的管理密码：");
                    return true;
                case NEW_MANAGE_PWD:
                    ask(Stage.NEW_PWD, "请输入你的普通密码：");
                    return true;
                case NEW_PWD:
                    mNewPwd = cmd;
                    ask(Stage.NEW_EMAIL, "下面请务必正确登记你的电子邮件地址：");
                    return true;
                case NEW_EMAIL:
                    ask(Stage.NEW_GENDER, "您要在武林世界里所扮演角色的性别是(m/f)：");
                    return true;
                case NEW_GENDER:
                    ask(Stage.NEW_SURVEY, "最后我们进行一个小调查：您是从哪里知道武林的？");
                    return true;
                case NEW_SURVEY:
                    mAccounts.put(mId, mNewPwd);
                    enterGame("只见一道金光从天而降，你的身影渐渐消失得无影无踪……");
                    return true;
                case PAGING:
                    if (cmd.isEmpty() || "b".equals(cmd)) {
                        sendPage(cmd.isEmpty() ? mPage + 1 : Math.max(0, mPage - 1), null);
                        return true;
                    }
                    mStage = Stage.GAME;
                    if ("q".equals(cmd)) {
                        send(FINISH);
                        return true;
                    }
                    return game(cmd);
                default:
                    return game(cmd);
            }
        }

        private void ask(Stage next, String question) throws IOException {
            mStage = next;
            send(question);
        }

        private void enterGame(String welcome) throws IOException {
            mStage = Stage.GAME;
            String[] room = roomLines(mRoom);
            String[] lines = new String[room.length + 2];
            lines[0] = welcome;
            lines[1] = "目前权限：玩家(player)";
            System.arraycopy(room, 0, lines, 2, room.length);
            send(lines);
        }

        private boolean game(String cmd) throws IOException {
            String dir = DIRECTIONS.get(cmd);
            if (dir != null) {
                String next = mRoom.exits.get(dir);
                if (next == null) {
                    send("这个方向没有出路。");
                } else {
                    mRoom = ROOMS.get(next);
                    send(roomLines(mRoom));
                }
            } else if ("look".equals(cmd) || "l".equals(cmd)) {
                send(roomLines(mRoom));
            } else if (cmd.startsWith("r ")) {
                if ("gc".equals(cmd.substring(2).trim())) {
                    mRoom = ROOMS.get("guangchang");
                    send(roomLines(mRoom));
                } else {
                    send("你发现这里有点古怪，你的魔幻兽好象不能进来。");
                }
            } else if ("hp".equals(cmd)) {
                send(BAR, " 精神： 100/ 100      气血： 100/ 100", " 内力：   0/   0      食物： 100/ 100", BAR);
            } else if ("score".equals(cmd)) {
                send(BAR, " 【" + mId + "】  门派：无  年龄：十四岁", " 臂力：20  悟性：20  根骨：20  身法：20", BAR);
            } else if ("i".equals(cmd)) {
                send("你身上带着下列这些东西：", "  一件布衣");
            } else if ("help here".equals(cmd)) {
                send(mRoom.name + "：" + mRoom.desc + "可以往" + String.join("、", mRoom.exits.keySet()) + "走。");
            } else if ("news".equals(cmd)) {
                mStage = Stage.PAGING;
                sendPage(0, BAR);
            } else if ("map".equals(cmd)) {
                send("【扬州城地图】", "          北大街", "            |", "  西大街--广场--东大街", "            |",
                        "          南大街", BAR);
            } else if ("beep".equals(cmd)) {
                send(ESC + "1;35m只听「叮叮叮叮」响个不停。" + ESC + "0m");
            } else if (cmd.startsWith("say ")) {
                send("你说道：" + cmd.substring(4));
                sayLater("店小二笑嘻嘻地说道：这位客官，里边请！");
            } else if (cmd.isEmpty()) {
                send("你发了一会儿呆。");
            } else {
                send("什么？");
            }
            return true;
        }

        /** A line the player did not ask for, half a second later. */
        private void sayLater(final String line) {
            Thread later = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                        send(line);
                    } catch (InterruptedException | IOException ignored) {
                    }
                }
            });
            later.setDaemon(true);
            later.start();
        }

        /** The page, after the heading if any; every page but the last ends with the continue prompt. */
        private void sendPage(int page, String heading) throws IOException {
            final int pages = 3;
            final int perPage = 4;
            mPage = Math.min(page, pages - 1);
            String[] lines = new String[perPage + 2];
            int n = 0;
            if (heading != null) {
                lines[n++] = heading;
            }
            for (int i = 0; i < perPage; i++) {
                lines[n++] = "  第" + (mPage * perPage + i + 1) + "条：扬州城里新开了一家客栈。";
            }
            if (mPage < pages - 1) {
                lines[n++] = "== 未完继续 " + (mPage + 1) * 100 / pages + "% == (ENTER 继续下一页，q 离开，b 前一页)";
            } else {
                lines[n++] = FINISH;
                mStage = Stage.GAME;
            }
            String[] out = new String[n];
            System.arraycopy(lines, 0, out, 0, n);
            send(out);
        }
    }

    /** The room's name line, description, exits and its small map of exits written as name(direction). */
    static String[] roomLines(Room room) {
        String n = exit(room, "n");
        String s = exit(room, "s");
        String w = exit(room, "w");
        String e = exit(room, "e");
        String centre = (w.isEmpty() ? "" : w + "--") + room.id + (e.isEmpty() ? "" : "--" + e);
        int column = (w.isEmpty() ? 0 : w.length() + 2) + room.id.length() / 2;
        return new String[]{
                ESC + "1;36m" + room.name + ESC + "0m - (你目前在" + room.place + ")",
                "    " + room.desc,
                "    这里明显的出口是 " + String.join("、", room.exits.keySet()) + "。",
                pad(column - n.length() / 2) + n,
                pad(column) + (n.isEmpty() ? " " : "|"),
                centre,
                pad(column) + (s.isEmpty() ? " " : "|"),
                pad(column - s.length() / 2) + s};
    }

    private static String exit(Room room, String dir) {
        String id = room.exits.get(dir);
        return id == null ? "" : id + "(" + dir + ")";
    }

    private static String pad(int width) {
        StringBuilder pad = new StringBuilder(" ");
        for (int i = 1; i < width; i++) {
            pad.append(' ');
        }
        return pad.toString();
    }
}
