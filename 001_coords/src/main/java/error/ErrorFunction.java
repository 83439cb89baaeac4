package error;

import edu.unh.sdb.common.Datum;
import edu.unh.sdb.common.RecordDescriptor;
import edu.unh.sdb.datasource.DataBlock;

/**
 * The error measures between an actual and a reconstructed block; ErrorWriter names its files
 * after them.
 */
public enum ErrorFunction
{
	/** The largest absolute difference. */
	MAXABS {
		@Override
		public void calculate(DataBlock actual, DataBlock recon, Datum out) {
			float[] a = actual.getFloats();
			float[] r = recon.getFloats();
			float max = 0;
			for (int i = 0; i < a.length; i++) {
				max = Math.max(max, Math.abs(a[i] - r[i]));
			}
			out.setFloat(0, max);
		}
	};

	/** One float: the error value. */
	public RecordDescriptor getRecordDescriptor()
	{
		return new RecordDescriptor('f', 1);
	}

	/** Puts the error between actual and recon into out. */
	public abstract void calculate(DataBlock actual, DataBlock recon, Datum out);
}
