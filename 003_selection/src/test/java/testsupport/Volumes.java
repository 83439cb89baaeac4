package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.rules.TemporaryFolder;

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
        return writeFDL(new File(dir, name + ".fdl"), raw, dims, order);
    }

    /** Writes an FDL file for a raw float file; returns the FDL's path. */
    public static String writeFDL(File fdl, File raw, int[] dims, ByteOrder order) throws IOException {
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

    /** Points per axis of the 17^3 volume that multiresolution() decomposes. */
    public static final int N = 17;

    /** A bump at the centre of the N^3 volume: exp(-r^2 / 4). */
    public static float bump(int z, int y, int x) {
        return (float) Math.exp(-((z - 8) * (z - 8) + (y - 8) * (y - 8) + (x - 8) * (x - 8)) / 4.0);
    }

    /**
     * An MR set in dir: bump.fdl (level 0) and WaveletDecomposer's levels bump_j.fdl and maxabs
     * error files bump_i_e_j.fdl for j up to 4, and three MR descriptions of three levels:
     * uniform0.mrdl (offset 0), uniform1.mrdl (offset 1, each error one level up) and
     * wavelet0.mrdl (wavelet coordinates, offset 0).
     */
    public static void multiresolution(File dir) throws IOException {
        float[] v = new float[N * N * N];
        for (int i = 0; i < v.length; i++) {
            v[i] = bump(i / (N * N), i / N % N, i % N);
        }
        String fdl = write(dir, "bump", new int[] {N, N, N}, v, ByteOrder.BIG_ENDIAN);
        new wavelet.WaveletDecomposer(fdl, 4).reduce();
        for (int i = 1; i <= 4; i++) {
            int n = (N - 1) / (1 << i) + 1;
            writeFDL(new File(dir, "bump_" + i + ".fdl"), new File(dir, "bump_" + i), new int[] {n, n, n}, ByteOrder.BIG_ENDIAN);
            for (int j = i; j <= 4; j++) {
                int c = (N - 1) / (1 << j);
                writeFDL(new File(dir, "bump_" + i + "_e_" + j + ".fdl"), new File(dir, "bump_" + i + "_maxabs.e" + j),
                        new int[] {c, c, c}, ByteOrder.BIG_ENDIAN);
            }
        }
        writeMRDL(new File(dir, "uniform0.mrdl"), "uniform", 0);
        writeMRDL(new File(dir, "uniform1.mrdl"), "uniform", 1);
        writeMRDL(new File(dir, "wavelet0.mrdl"), "wavelet", 0);
    }

    /** A temporary folder that holds the MR set of multiresolution() in its folder mr(). */
    public static class MultiresolutionFolder extends TemporaryFolder {
        private File mr;

        @Override
        protected void before() throws Throwable {
            super.before();
            mr = newFolder("mr");
            multiresolution(mr);
        }

        public File mr() {
            return mr;
        }
    }

    /** What r prints to System.err. */
    public static String stderrOf(Runnable r) {
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true));
        try {
            r.run();
        } finally {
            System.setErr(err);
        }
        return out.toString();
    }

    /** One block that ARBlocksWriter wrote: base coordinates per axis (z, y, x) and values. */
    public static class Block {
        public int[][] coords = new int[3][];
        public float[] data;
    }

    /** Reads every block under dir/ARBlocks, in name order. */
    public static List<Block> readBlocks(File dir) throws IOException {
        List<Block> blocks = new ArrayList<Block>();
        String[] names = new File(dir, "ARBlocks").list();
        Arrays.sort(names);
        for (String name : names) {
            File b = new File(new File(dir, "ARBlocks"), name);
            Block block = new Block();
            List<String> lines = Files.readAllLines(new File(b, "points.grid").toPath());
            for (int axis = 0; axis < 3; axis++) {
                // X, Y, Z follow the header: the line after X_COORDINATES holds axis 2.
                String[] parts = lines.get(7 - 2 * axis).trim().split(" ");
                block.coords[axis] = new int[parts.length];
                for (int k = 0; k < parts.length; k++) {
                    block.coords[axis][k] = Integer.parseInt(parts[k]);
                }
            }
            block.data = readFloats(new File(b, "data.bin"), ByteOrder.BIG_ENDIAN);
            blocks.add(block);
        }
        return blocks;
    }

    /** The base step between a block's points, 2^(level+1); 0 for a block of one point. */
    public static int step(Block b) {
        for (int[] c : b.coords) {
            if (c.length > 1) {
                return c[1] - c[0];
            }
        }
        return 0;
    }

    /**
     * Checks that each block holds the volume at its points: a point at base c of a block with
     * step s is level-0 point (c - offset) / s * s / 2, where offset is s/2 - 1 in wavelet
     * coordinates and 0 in uniform ones. A block of one point tells no level and is passed over.
     */
    public static void assertBlocksHoldTheVolume(List<Block> blocks, boolean wavelet) {
        Assert.assertTrue(blocks.size() > 0);
        for (Block b : blocks) {
            int s = step(b);
            if (s == 0) {
                continue;
            }
            int offset = wavelet ? s / 2 - 1 : 0;
            int k = 0;
            for (int z : b.coords[0])
                for (int y : b.coords[1])
                    for (int x : b.coords[2])
                        Assert.assertEquals(bump((z - offset) / s * s / 2, (y - offset) / s * s / 2, (x - offset) / s * s / 2),
                                b.data[k++], 0);
            Assert.assertEquals(k, b.data.length);
        }
    }

    /** Checks that no block is empty and that, in uniform coordinates, the blocks cover the volume. */
    public static void assertBlocksCoverTheVolume(List<Block> blocks) {
        boolean[] covered = new boolean[N * N * N];
        for (Block b : blocks) {
            Assert.assertTrue(b.data.length > 0);
            for (int z = b.coords[0][0] / 2; z <= b.coords[0][b.coords[0].length - 1] / 2; z++)
                for (int y = b.coords[1][0] / 2; y <= b.coords[1][b.coords[1].length - 1] / 2; y++)
                    for (int x = b.coords[2][0] / 2; x <= b.coords[2][b.coords[2].length - 1] / 2; x++)
                        covered[(z * N + y) * N + x] = true;
        }
        for (boolean c : covered) {
            Assert.assertTrue(c);
        }
    }

    private static void writeMRDL(File mrdl, String coords, int offset) throws IOException {
        File dir = mrdl.getParentFile();
        PrintWriter pw = new PrintWriter(mrdl);
        pw.println("<mr_descriptor levels=\"3\" coords=\"" + coords + "\" offset=\"" + offset + "\">");
        for (int i = 0; i < 3; i++) {
            pw.println("  <level id=\"" + i + "\">");
            String data = i == 0 ? "bump.fdl" : "bump_" + i + ".fdl";
            pw.println("    <source type=\"data\" resolution=\"" + i + "\" desc=\"" + new File(dir, data) + "\"/>");
            if (i > 0) {
                String error = "bump_" + i + "_e_" + (i + offset) + ".fdl";
                pw.println("    <source type=\"error\" resolution=\"" + i + "\" desc=\"" + new File(dir, error) + "\"/>");
            }
            pw.println("  </level>");
        }
        pw.println("</mr_descriptor>");
        pw.close();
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
