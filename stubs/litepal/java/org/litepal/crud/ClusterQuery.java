// Stand-in for LitePal (org.litepal), which no registry here serves; written from the app's calls.
package org.litepal.crud;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A query under construction: conditions ("column = ?", value, ...) and an ORDER BY clause.
 */
public class ClusterQuery {

    private final String[] conditions;
    private final String orderBy;

    ClusterQuery(String[] conditions, String orderBy) {
        this.conditions = conditions;
        this.orderBy = orderBy;
    }

    public <T> List<T> find(Class<T> modelClass) {
        return DataSupport.query(modelClass, conditions, orderBy, null);
    }

    /**
     * The first matching row in this query's order (by id when none is given), or null.
     */
    public <T> T findFirst(Class<T> modelClass) {
        List<T> rows = DataSupport.query(modelClass, conditions, orderBy == null ? "id" : orderBy, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public FindMultiTask findAsync(final Class<?> modelClass) {
        return new FindMultiTask(new Callable<List<?>>() {
            @Override
            public List<?> call() {
                return find(modelClass);
            }
        });
    }
}
