// Stand-in for the host's query builder ch.elexis.data.Query: the live rows of an entity's table
// that match every condition, as objects of that class.
package ch.elexis.data;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ch.rgw.tools.IFilter;

public class Query<T> {
	public static final String EQUALS = "=";
	private static final List<String> OPERATORS = Arrays.asList("=", "<>", "<", ">", "<=", ">=", "LIKE");

	private final Constructor<? extends T> constructor;
	private final PersistentObject template;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> params = new ArrayList<>();
	private final List<IFilter> filters = new ArrayList<>();
	private String orderBy = "";

	public Query(Class<? extends T> clazz){
		try {
			constructor = clazz.getDeclaredConstructor(String.class);
			constructor.setAccessible(true);
			template = (PersistentObject) constructor.newInstance((String) null);
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(clazz.getName(), e);
		}
		String condition = template.getQueryCondition();
		if (condition != null) {
			where.append(" AND ").append(condition);
		}
	}

	public void add(String field, String operator, String value){
		if (!OPERATORS.contains(operator.toUpperCase())) {
			throw new IllegalArgumentException(operator);
		}
		where.append(" AND ").append(template.column(field)).append(' ').append(operator).append(" ?");
		params.add(value);
	}

	public void orderBy(boolean reverse, String... fields){
		StringBuilder order = new StringBuilder();
		for (String field : fields) {
			order.append(order.length() == 0 ? " ORDER BY " : ", ").append(template.column(field))
				.append(reverse ? " DESC" : "");
		}
		orderBy = order.toString();
	}

	public void addPostQueryFilter(IFilter filter){
		filters.add(filter);
	}

	public List<T> execute(){
		List<T> ret = new ArrayList<>();
		String sql = "SELECT ID FROM " + template.getTableName()
			+ " WHERE deleted='0' AND ID<>'VERSION'" + where + orderBy;
		for (String id : PersistentObject.select(sql, params.toArray())) {
			try {
				T object = constructor.newInstance(id);
				if (filters.stream().allMatch(f -> f.select(object))) {
					ret.add(object);
				}
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return ret;
	}
}
