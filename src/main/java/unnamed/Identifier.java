/*
 * Wrapper whose equality and hash come from the wrapped value.
 */
package unnamed;

public final class Identifier
{
	public final Object value;

	public Identifier(Object obj)
	{
		this.value = obj;
	}

	public final boolean equals(Object obj)
	{
		return this == obj
			|| (obj instanceof Identifier
				&& value.equals(((Identifier) obj).value));
	}

	public final int hashCode()
	{
		// The hash is the value's hash XORed with a constant, so equal values hash alike. A null
		// value throws here.
		return value.hashCode() ^ 1000003;
	}

	public final String toString()
	{
		return "Identifier{value=" + String.valueOf(value) + "}";
	}
}
