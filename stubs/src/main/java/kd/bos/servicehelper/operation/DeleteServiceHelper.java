/*
 * Stand-in for the platform's delete service: deletes the rows of an entity's table that match the filters,
 * with their entry rows.
 */
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class DeleteServiceHelper {

    public static int delete(String entityName, QFilter[] filters) {
        EntityType type = EntityMetadataCache.getDataEntityType(entityName);
        List<Object> params = new ArrayList<>();
        String where = BusinessDataServiceHelper.where(type, filters, params);
        for (EntityType entry : type.getEntries().values()) {
            DB.execute(DBRoute.base, "delete from " + entry.getTable() + " where " + entry.getFk() + " in (select " + type.getPk()
                    + " from " + type.getTable() + where + ")", params.toArray());
        }
        return DB.execute(DBRoute.base, "delete from " + type.getTable() + where, params.toArray());
    }
}
