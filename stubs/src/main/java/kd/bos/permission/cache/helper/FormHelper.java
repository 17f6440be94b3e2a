/*
 * Stand-in for the permission system's form cache: forms (a form's number is its entity's number) read from
 * t_meta_form, field captions from t_meta_formfield. One language: lang is not used.
 */
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FormHelper {

    public static Map<String, String> getAllEntityNameMap(String lang) {
        return getEntityNameMap(null, lang);
    }

    /**
     * Entity number to entity name, for the given entities; null means all.
     */
    public static Map<String, String> getEntityNameMap(List<String> entityNums, String lang) {
        if (entityNums != null && entityNums.isEmpty()) {
            return new HashMap<>();
        }
        String sql = "select fnumber, fname from t_meta_form";
        Object[] params = null;
        if (entityNums != null) {
            sql += " where fnumber in (" + String.join(",", Collections.nCopies(entityNums.size(), "?")) + ")";
            params = entityNums.toArray();
        }
        return DB.query(DBRoute.base, sql, params, rs -> {
            Map<String, String> map = new HashMap<>();
            while (rs.next()) {
                map.put(rs.getString("fnumber"), rs.getString("fname"));
            }
            return map;
        });
    }

    /**
     * The caption of a field of an entity, or null. hasLoadMap is the caller's cache (entity number to field
     * key to caption): an entity's captions are read once and put there.
     */
    public static String getEntityFieldNameMultiEnt(Map<String, Map<String, Object>> hasLoadMap, String entityNum, String fieldKey) {
        Map<String, Object> captions = hasLoadMap.get(entityNum);
        if (captions == null) {
            captions = DB.query(DBRoute.base, "select fkey, fname from t_meta_formfield where fformnumber = ?", new Object[] {entityNum}, rs -> {
                Map<String, Object> map = new HashMap<>();
                while (rs.next()) {
                    map.put(rs.getString("fkey"), rs.getString("fname"));
                }
                return map;
            });
            hasLoadMap.put(entityNum, captions);
        }
        return (String) captions.get(fieldKey);
    }

    public static String getFormName(String formId) {
        return DB.query(DBRoute.base, "select fname from t_meta_form where fnumber = ?", new Object[] {formId},
                rs -> rs.next() ? rs.getString("fname") : null);
    }
}
