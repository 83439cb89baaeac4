package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Volumes for the tests: raw float files with their FDL, and programs run in a folder.
 */
public class Volumes {

    /** z * 10000 + y * 100 + x: each value tells its own indices. */
    public static float[] indexRamp(int[] dims) {
        float[] v = new float[dims[0] * dims[1] * dims[2]];
        int i = 0;
        for (int z = 0; z < dims[0]; z++)
            for (int y = 0; y < dims[1]; y++)
                for (int x = 0; x < dims[2]; x++)
                    v[i++] = z * 10000 + y * 100 + x;
        return v;
    }

    /** Writes dir/name.raw and dir/name.fdl (absolute data file name); returns the FDL's path. */
    public static String write(File dir, String name, int[] dims, float[] values, ByteOrder order) throws IOException {
        File raw = new File(dir, name + ".raw");
        writeFloats(raw, values, order);
        File fdl = new File(dir, name + ".fdl");
        PrintWriter pw = new PrintWriter(fdl);
        pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        pw.println("<!DOCTYPE FileDescriptor PUBLIC \"-//SDB//DTD//EN\"  \"fdl.dtd\">");
        pw.println("<FileDescriptor fileName=\"" + raw.getAbsolutePath() + "\" fileType=\"binary\" byteOrder=\""
                + (order == ByteOrder.BIG_ENDIAN ? "big" : "little") + "\">");
        for (int d : dims) {
            pw.println("  <Bounds lower=\"0\" upper=\"" + (d - 1) + "\"/>");
        }
        pw.println("  <Field fieldName=\"temp\" fieldType=\"float\"/>");
        pw.println("</FileDescriptor>");
        pw.close();
        return fdl.getAbsolutePath();
    }

    public static void writeFloats(File f, float[] values, ByteOrder order) throws IOException {
        ByteBuffer buf = ByteBuffer.allocate(4 * values.length).order(order);
        for (float v : values) {
            buf.putFloat(v);
        }
        Files.write(f.toPath(), buf.array());
    }

    public static float[] readFloats(File f, ByteOrder order) throws IOException {
        ByteBuffer buf = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(order);
        float[] v = new float[buf.remaining() / 4];
        for (int i = 0; i < v.length; i++) {
            v[i] = buf.getFloat();
        }
        return v;
    }

    /** Output and exit code of a program run with the test class path. */
    public static class Run {
        public int exitCode;
        public String output;
    }

    /** Runs mainClass as its own process in dir; its output is stdout and stderr together. */
    public static Run run(File dir, String mainClass, String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<String>(Arrays.asList(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            out.write(chunk, 0, n);
        }
        Run r = new Run();
        r.exitCode = p.waitFor();
        r.output = out.toString("UTF-8");
        return r;
    }
}
