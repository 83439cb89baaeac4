package ar;

/* An error that is a single float value. */
public class ARFloatError implements ARError
{
	private float value;

	public ARFloatError(float value)
	{
		this.value = value;
	}

	public boolean withinTolerance(ARError tolerance)
	{
		return value <= ((ARFloatError) tolerance).value;
	}

	@Override
	public String toString()
	{
		return Float.toString(value);
	}
}
