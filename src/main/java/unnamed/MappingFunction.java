/*
 * Adapts a ValueMapper into an AsyncMapper by wrapping each mapped result with
 * AppUtils.wrapNullable.
 */
package unnamed;

public final class MappingFunction implements AsyncMapper
{
	public final ValueMapper mapper;

	public MappingFunction(ValueMapper mapper)
	{
		this.mapper = mapper;
	}

	public final FutureSource apply(Object obj)
	{
		return AppUtils.wrapNullable(mapper.map(obj));
	}
}
