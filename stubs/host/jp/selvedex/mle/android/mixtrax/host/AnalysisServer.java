package jp.selvedex.mle.android.mixtrax.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.selvedex.mle.android.mixtrax.protocol.HttpPoster;

/**
 * Stand-in for the analysis server, which cannot be had. A small HTTP server on 127.0.0.1 that
 * speaks the protocol fixed by the app's protocol/HttpPoster, protocol/MusicDataPacket,
 * analysis/MusicAnalyzer2.parseServerResponse and protocol/DownloadMusicInfoThread.parseTrack:
 * <pre>
 * POST /music/register  packets (MusicDataPacket.toBytes(), concatenated) -> "0" ok / "1" failed
 * POST /music/update    the same, with the option part               -> one char per packet, '0' ok
 * POST /music/analysis  form num, lang{i}, title{i}, artist{i}, album{i}, size{i}, type{i},
 *                       offset{i}, count{i}  -> '0' '0' count(u16) records, or "1" on a bad request
 * </pre>
 * It keeps in memory the records the app registers and updates, keyed by title, artist and album
 * compared as the app compares them (NFKD, upper case), and answers a lookup with the stored
 * records whose title, artist and album match, in the layout the app parses. Nothing is canned:
 * an empty store answers every lookup with no records.
 *
 * Register uploads carry the three slots at 26710 in the app's local form (UploadTask.register
 * does not convert them, UploadTask.update does), so they are stored converted to the server form
 * that MusicAnalyzer2 converts back from. The start runs it with {@link #start(int)} and points
 * the app at {@link #url()} (system property "analysis.server.url", read by HttpPoster).
 */
public class AnalysisServer {

    /** System property the app's HttpPoster reads the server address from. */
    public static final String URL_PROPERTY = HttpPoster.SERVER_URL_PROPERTY;

    /** System property for the port used by {@link #start()} (0 or unset: any free port). */
    public static final String PORT_PROPERTY = "analysis.server.port";

    /**
     * System property naming a file that keeps the stored records between runs, as a real server
     * outlives an install of the app (unset: memory only).
     */
    public static final String STORE_PROPERTY = "analysis.server.store";

    /** Analysis record size (MusicDataPacket.analysis, MusicAnalyzer2 0x9475). */
    static final int RECORD_SIZE = 38005;

    /** First of the three 12-byte slots [id][int][int][3 bytes] (UploadTask: 26694+16). */
    static final int SLOT_OFFSET = 26710;

    /** Separator closing each packet (MusicDataPacket.magic). */
    static final byte[] MAGIC = { (byte) 0x09, (byte) 0x2a, (byte) 0x09, (byte) 0x2a };

    /** Success character of every reply ('0', HttpPoster.RESULT_OK / MusicAnalyzer2 0x30). */
    static final byte OK = '0';

    /** Failure character. */
    static final byte NG = '1';

    /** One stored record. */
    static class Record {
        /** 38005 bytes, server form. */
        byte[] analysis;
        /** 3-byte country code ("year" field of the packet). */
        byte[] country;
        byte[] title;
        byte[] artist;
        byte[] album;
    }

    /** Stored records by normalised (title, artist, album). */
    private final Map records = new LinkedHashMap();

    private HttpServer server = null;

    /** Packets stored through /music/update. */
    private volatile int updates = 0;

    private int port = -1;

    /**
     * Starts the server on 127.0.0.1 at the port given by the system property
     * "analysis.server.port" (unset or 0: any free port).
     *
     * @return the bound port
     */
    public int start() throws IOException {
        return start(Integer.parseInt(System.getProperty(PORT_PROPERTY, "0").trim()));
    }

    /**
     * Starts the server on 127.0.0.1.
     *
     * @param port the port, 0 for any free port
     * @return the bound port
     */
    public synchronized int start(int port) throws IOException {
        if (server != null) {
            return this.port;
        }
        load();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/music/analysis", new LookupHandler());
        s.createContext("/music/register", new UploadHandler(false));
        s.createContext("/music/update", new UploadHandler(true));
        s.start();
        server = s;
        this.port = s.getAddress().getPort();
        return this.port;
    }

    /** @return the number of packets stored through /music/update */
    public int updateCount() {
        return updates;
    }

    /**
     * Stops the server. The stored records stay.
     */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            port = -1;
        }
    }

    /**
     * @return the bound port, -1 when not running
     */
    public synchronized int port() {
        return port;
    }

    /**
     * @return the base address for HttpPoster, e.g. "http://127.0.0.1:40123", null when not running
     */
    public synchronized String url() {
        return server != null ? "http://127.0.0.1:" + port : null;
    }

    /**
     * @return the number of stored records
     */
    public int recordCount() {
        synchronized (records) {
            return records.size();
        }
    }

    /**
     * Key of a record: title, artist and album as MusicUtils.equalsNormalizedIgnoreCase compares
     * them (NFKD, then toUpperCase).
     */
    static List key(String title, String artist, String album) {
        return Arrays.asList(new String[] { normalize(title), normalize(artist), normalize(album) });
    }

    private static String normalize(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFKD).toUpperCase();
    }

    // ------------------------------------------------------------------ register / update

    /**
     * Register and update: parse every packet of the body, store them all (replacing a record
     * with the same key), or none if the body is malformed.
     */
    class UploadHandler implements HttpHandler {

        /** true: /music/update (slots already in server form, one reply char per packet) */
        private final boolean update;

        UploadHandler(boolean update) {
            this.update = update;
        }

        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 405, new byte[0], "text/plain");
                    return;
                }
                List packets = parsePackets(readAll(exchange.getRequestBody()));
                byte[] body;
                if (packets == null || packets.isEmpty()) {
                    body = new byte[] { NG };
                } else {
                    synchronized (records) {
                        for (int i = 0; i < packets.size(); i++) {
                            Record record = (Record) packets.get(i);
                            if (!update) {
                                toServerForm(record.analysis);
                            }
                            records.put(key(utf8(record.title), utf8(record.artist), utf8(record.album)), record);
                        }
                        save();
                    }
                    if (update) {
                        updates += packets.size();
                        body = new byte[packets.size()];
                        Arrays.fill(body, OK);
                    } else {
                        body = new byte[] { OK };
                    }
                }
                reply(exchange, 200, body, "text/plain; charset=UTF-8");
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * Parses concatenated MusicDataPacket.toBytes() packets: 38005-byte record, title/artist/album
     * lengths (u16), track number (u16), genre (1), country code (3), the texts, then either the
     * magic or an option (1 byte n, n bytes) and the magic.
     *
     * @return the records, or null if the body is malformed
     */
    static List parsePackets(byte[] body) {
        List result = new ArrayList();
        ByteBuffer in = ByteBuffer.wrap(body);
        while (in.hasRemaining()) {
            if (in.remaining() < RECORD_SIZE + 16) {
                return null;
            }
            Record record = new Record();
            record.analysis = new byte[RECORD_SIZE];
            in.get(record.analysis);
            int titleLength = in.getShort() & 0xffff;
            int artistLength = in.getShort() & 0xffff;
            int albumLength = in.getShort() & 0xffff;
            in.getShort(); // track number
            in.get(); // genre
            record.country = new byte[3];
            in.get(record.country);
            if (in.remaining() < titleLength + artistLength + albumLength + MAGIC.length) {
                return null;
            }
            record.title = new byte[titleLength];
            in.get(record.title);
            record.artist = new byte[artistLength];
            in.get(record.artist);
            record.album = new byte[albumLength];
            in.get(record.album);
            if (!atMagic(in)) {
                // option: flag byte n, then n bytes
                int n = in.get() & 0xff;
                if (in.remaining() < n + MAGIC.length) {
                    return null;
                }
                in.position(in.position() + n);
                if (!atMagic(in)) {
                    return null;
                }
            }
            in.position(in.position() + MAGIC.length);
            result.add(record);
        }
        return result;
    }

    private static boolean atMagic(ByteBuffer in) {
        if (in.remaining() < MAGIC.length) {
            return false;
        }
        for (int i = 0; i < MAGIC.length; i++) {
            if (in.get(in.position() + i) != MAGIC[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Local form -> server form of the three slots at 26710, as UploadTask.update does it:
     * id+1, the two ints little-endian -> big-endian. (MusicAnalyzer2 does the reverse on lookup.)
     */
    static void toServerForm(byte[] analysis) {
        ByteBuffer bb = ByteBuffer.wrap(analysis);
        for (int j = 0; j < 3; j++) {
            int position = SLOT_OFFSET + 12 * j;
            bb.order(ByteOrder.LITTLE_ENDIAN);
            bb.position(position);
            byte id = bb.get();
            int first = bb.getInt();
            int second = bb.getInt();
            bb.order(ByteOrder.BIG_ENDIAN);
            bb.position(position);
            bb.put((byte) (id + 1));
            bb.putInt(first);
            bb.putInt(second);
        }
    }

    // ------------------------------------------------------------------ lookup

    /**
     * Lookup: for each asked song, the stored records whose title, artist and album match (the
     * page offset{i}/count{i} of them; count 0 = all). Reply: '0', '0', record count (u16), then
     * per record the 38005-byte record, title/artist/album lengths (i16), the 3-byte country
     * code, the texts and the magic. A malformed request gets "1".
     */
    class LookupHandler implements HttpHandler {

        public void handle(HttpExchange exchange) throws IOException {
            try {
                if (!"POST".equals(exchange.getRequestMethod())) {
                    reply(exchange, 405, new byte[0], "text/plain");
                    return;
                }
                byte[] body = lookup(utf8(readAll(exchange.getRequestBody())));
                if (body == null) {
                    reply(exchange, 200, new byte[] { NG }, "application/octet-stream");
                } else {
                    reply(exchange, 200, body, "application/octet-stream");
                }
            } finally {
                exchange.close();
            }
        }
    }

    /**
     * @param request the form body
     * @return the lookup reply, or null if the request is malformed
     */
    byte[] lookup(String request) throws IOException {
        List found = new ArrayList();
        try {
            Map form = parseForm(request);
            int num = Integer.parseInt(field(form, "num"));
            if (num < 0) {
                return null;
            }
            for (int i = 0; i < num; i++) {
                String title = field(form, "title" + i);
                String artist = field(form, "artist" + i);
                String album = field(form, "album" + i);
                String offsetText = (String) form.get("offset" + i);
                String countText = (String) form.get("count" + i);
                int offset = offsetText != null ? Integer.parseInt(offsetText) : 0;
                int count = countText != null ? Integer.parseInt(countText) : 0;
                List matches = new ArrayList();
                synchronized (records) {
                    Record record = (Record) records.get(key(title, artist, album));
                    if (record != null) {
                        matches.add(record);
                    }
                }
                for (int m = Math.max(offset, 0); m < matches.size() && (count <= 0 || m < offset + count); m++) {
                    found.add(matches.get(m));
                }
            }
        } catch (IllegalArgumentException e) {
            // also NumberFormatException, and a bad %-escape in URLDecoder
            return null;
        }
        if (found.size() > 0xffff) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(OK);
        out.writeByte(OK);
        out.writeShort(found.size());
        for (int i = 0; i < found.size(); i++) {
            Record record = (Record) found.get(i);
            out.write(record.analysis);
            out.writeShort(record.title.length);
            out.writeShort(record.artist.length);
            out.writeShort(record.album.length);
            out.write(record.country);
            out.write(record.title);
            out.write(record.artist);
            out.write(record.album);
            out.write(MAGIC);
        }
        out.flush();
        return bytes.toByteArray();
    }

    private static String field(Map form, String name) {
        String value = (String) form.get(name);
        if (value == null) {
            throw new IllegalArgumentException("missing " + name);
        }
        return value;
    }

    /**
     * application/x-www-form-urlencoded, UTF-8 (HttpPoster: UrlEncodedFormEntity(params, "UTF-8")).
     */
    static Map parseForm(String body) throws UnsupportedEncodingException {
        Map form = new HashMap();
        if (body.length() == 0) {
            return form;
        }
        String[] pairs = body.split("&");
        for (int i = 0; i < pairs.length; i++) {
            int eq = pairs[i].indexOf('=');
            String name = eq >= 0 ? pairs[i].substring(0, eq) : pairs[i];
            String value = eq >= 0 ? pairs[i].substring(eq + 1) : "";
            form.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    // ------------------------------------------------------------------ helpers

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String utf8(byte[] bytes) throws UnsupportedEncodingException {
        return new String(bytes, "UTF-8");
    }

    private static void reply(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length > 0 ? body.length : -1);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }

    /** Reads the records kept in the store file, if one is set and there. */
    private void load() throws IOException {
        String path = System.getProperty(STORE_PROPERTY);
        if (path == null || path.length() == 0 || !new java.io.File(path).exists()) {
            return;
        }
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(
                new java.io.FileInputStream(path)));
        try {
            synchronized (records) {
                for (int n = in.readInt(); n > 0; n--) {
                    Record record = new Record();
                    record.analysis = readBytes(in);
                    record.country = readBytes(in);
                    record.title = readBytes(in);
                    record.artist = readBytes(in);
                    record.album = readBytes(in);
                    records.put(key(utf8(record.title), utf8(record.artist), utf8(record.album)), record);
                }
            }
        } finally {
            in.close();
        }
    }

    private static byte[] readBytes(java.io.DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return b;
    }

    /** Writes the records to the store file, if one is set (called holding the records' lock). */
    private void save() throws IOException {
        String path = System.getProperty(STORE_PROPERTY);
        if (path == null || path.length() == 0) {
            return;
        }
        java.io.DataOutputStream out = new java.io.DataOutputStream(new java.io.BufferedOutputStream(
                new java.io.FileOutputStream(path)));
        try {
            out.writeInt(records.size());
            for (java.util.Iterator it = records.values().iterator(); it.hasNext();) {
                Record record = (Record) it.next();
                byte[][] parts = { record.analysis, record.country, record.title, record.artist, record.album };
                for (int i = 0; i < parts.length; i++) {
                    out.writeInt(parts[i].length);
                    out.write(parts[i]);
                }
            }
        } finally {
            out.close();
        }
    }
}
