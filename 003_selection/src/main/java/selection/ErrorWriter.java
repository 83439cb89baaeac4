package selection;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.FDLDescriptor;
import edu.unh.sdb.datasource.ISBounds;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Writes one error value per cell to name + ".e" + errorLevel. A cell spans 2^errorLevel point
 * steps on each axis; an axis of n points has ceil((n-1)/2^errorLevel) cells, at least 1, written
 * row-major. Each cell's value compares the full-resolution window of (2^errorLevel+1)^3 points
 * (gt) with the same window rebuilt by trilinear interpolation from the points that level
 * dataLevel keeps, every 2^dataLevel-th (rec). Past the data, the window repeats the last point
 * and the interpolation holds the last kept point.
 */
public abstract class ErrorWriter extends DataSetWriter {
	private int dataStep;	// 2^dataLevel: distance between kept points
	private int cellStep;	// 2^errorLevel: point steps per cell
	private int slabStep;	// 2^max: distance between the lower planes of the slabs
	private int[] last;		// the last point on each axis
	private int[] cells;	// cells per axis
	private int low;		// the lower plane of the next slab

	public ErrorWriter(String name, int dataLevel, int errorLevel, int max, ISBounds size, FDLDescriptor base) throws FileNotFoundException {
		super();
		dataStep = 1 << dataLevel;
		cellStep = 1 << errorLevel;
		slabStep = 1 << max;
		last = base.getBounds().copyUpperArray();
		cells = new int[last.length];
		for (int i = 0; i < cells.length; i++) {
			cells[i] = Math.max(1, (last[i] + cellStep - 1) / cellStep);
		}
		filename = name + ".e" + errorLevel;
		fd = new FDLDescriptor(new RecordDescriptor('f', 1), new ISBounds(cells), base.getAxisOrdering());
		fd.setByteOrder(base.getByteOrder());
		openForWriting();
	}

	/**
	 * The error of one cell from its ground-truth and reconstructed windows, indexed [z][y][x].
	 */
	public abstract float calculate(float[][][] gt, float[][][] rec);

	/**
	 * Writes the cells whose lower plane lies in this slab of full-resolution data: 2^max+1 planes
	 * from a multiple of 2^max, the last slab shorter, each slab sharing its top plane with the next.
	 * The slabs come in order, from plane 0, each at the origin.
	 */
	public void write(DataBlock slab) throws IOException {
		ISBounds b = slab.getBounds();
		b.move(new int[] {low, 0, 0});
		float[] v = slab.getFloats(0);
		int w = cellStep + 1;
		float[][][] gt = new float[w][w][w];
		float[][][] rec = new float[w][w][w];
		int[] p = new int[3];
		Datum err = Datum.create(fd.getRecordDescriptor());
		for (int cz = low / cellStep; cz < cells[0] && cz * cellStep < low + slabStep; cz++) {
			for (int cy = 0; cy < cells[1]; cy++) {
				for (int cx = 0; cx < cells[2]; cx++) {
					for (int z = 0; z < w; z++) {
						for (int y = 0; y < w; y++) {
							for (int x = 0; x < w; x++) {
								p[0] = Math.min(cz * cellStep + z, last[0]);
								p[1] = Math.min(cy * cellStep + y, last[1]);
								p[2] = Math.min(cx * cellStep + x, last[2]);
								gt[z][y][x] = valueAt(v, b, p);
								rec[z][y][x] = interpolate(v, b, p);
							}
						}
					}
					err.setFloat(0, calculate(gt, rec));
					write(err);
				}
			}
		}
		low += slabStep;
	}

	private float valueAt(float[] v, ISBounds b, int[] p) {
		return v[((p[0] - b.getLower(0)) * b.getDimension(1) + p[1] - b.getLower(1)) * b.getDimension(2)
				+ p[2] - b.getLower(2)];
	}

	/**
	 * Trilinear interpolation at p between the kept points around it.
	 */
	private float interpolate(float[] v, ISBounds b, int[] p) {
		int[] lo = new int[3];
		int[] hi = new int[3];
		float[] t = new float[3];
		for (int i = 0; i < 3; i++) {
			lo[i] = p[i] / dataStep * dataStep;
			hi[i] = lo[i] + dataStep;
			if (hi[i] > last[i] || lo[i] == p[i]) {
				hi[i] = lo[i];
			} else {
				t[i] = (p[i] - lo[i]) / (float) dataStep;
			}
		}
		float r = 0;
		int[] q = new int[3];
		for (int k = 0; k < 8; k++) {
			float weight = 1;
			for (int i = 0; i < 3; i++) {
				boolean upper = ((k >> i) & 1) == 1;
				q[i] = upper ? hi[i] : lo[i];
				weight *= upper ? t[i] : 1 - t[i];
			}
			if (weight != 0) {
				r += weight * valueAt(v, b, q);
			}
		}
		return r;
	}
}
