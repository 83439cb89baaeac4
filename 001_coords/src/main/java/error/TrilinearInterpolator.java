package error;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.datasource.DataBlock;
import edu.unh.sdb.datasource.ISBounds;

/**
 * Interpolates a point from the points of a support block, in base coordinates. The support's
 * points lie evenly from the lower to the upper corner of its base bounds; on an axis where it
 * has a single point, that point's value is held.
 */
public class TrilinearInterpolator
{
	public Datum interpolate(DataBlock support, ISBounds baseSupport, int[] basePoint, Datum out)
	{
		int[] d = support.getBounds().getDimensionsArray();
		int[] lo = new int[3];
		float[] t = new float[3];
		for (int i = 0; i < 3; i++) {
			if (d[i] > 1) {
				float u = (basePoint[i] - baseSupport.getLower(i)) * (d[i] - 1)
						/ (float) (baseSupport.getUpper(i) - baseSupport.getLower(i));
				lo[i] = Math.min((int) Math.floor(u), d[i] - 2);
				t[i] = u - lo[i];
			}
		}
		float[] vals = support.getFloats();
		int fields = out.getNumFields();
		for (int f = 0; f < fields; f++) {
			float v = 0;
			for (int k = 0; k < 8; k++) {
				float weight = 1;
				int index = 0;
				for (int i = 0; i < 3; i++) {
					int bit = (k >> (2 - i)) & 1;
					weight *= bit == 1 ? t[i] : 1 - t[i];
					index = index * d[i] + Math.min(lo[i] + bit, d[i] - 1);
				}
				v += weight * vals[index * fields + f];
			}
			out.setFloat(f, v);
		}
		return out;
	}
}
