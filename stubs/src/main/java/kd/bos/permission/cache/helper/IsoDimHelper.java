/*
 * Stand-in for the permission system's dimension cache: the dimension (perm control) types are the rows of
 * t_perm_ctrltype (fnumber, fname, fmembertable); the members of a type are the rows (fid, fnumber, fname) of
 * the table that its fmembertable names. One language: lang is not used.
 */
package kd.bos.permission.cache.helper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.permission.cache.model.Dim;
import kd.bos.permission.model.perm.PermCtrlType;

public class IsoDimHelper {

    /**
     * Member id to member, for the given ids of one dimension type.
     */
    public static Map<Long, Dim> getDimMap(List<Long> dimIds, String dimType) {
        String table = memberTable(dimType);
        if (table == null || dimIds == null || dimIds.isEmpty()) {
            return new HashMap<>();
        }
        String sql = "select fid, fnumber, fname from " + table + " where fid in ("
                + String.join(",", Collections.nCopies(dimIds.size(), "?")) + ")";
        return DB.query(DBRoute.base, sql, dimIds.toArray(), rs -> {
            Map<Long, Dim> map = new HashMap<>();
            while (rs.next()) {
                Dim dim = new Dim();
                dim.setDimNumber(rs.getString("fnumber"));
                dim.setDimName(rs.getString("fname"));
                map.put(rs.getLong("fid"), dim);
            }
            return map;
        });
    }

    /**
     * The members of one dimension type whose keyField ("id" or "number") is one of dimIds, grouped by that
     * value.
     */
    public static Map<String, Set<kd.bos.permission.model.perm.Dim>> getDimSetMap(Set<String> dimIds, String keyField, String dimType) {
        String column;
        if ("id".equals(keyField)) {
            column = "fid";
        } else if ("number".equals(keyField)) {
            column = "fnumber";
        } else {
            throw new IllegalArgumentException("unsupported key field: " + keyField);
        }
        String table = memberTable(dimType);
        if (table == null || dimIds == null || dimIds.isEmpty()) {
            return new HashMap<>();
        }
        String sql = "select " + column + " fkey, fnumber, fname from " + table + " where " + column + " in ("
                + String.join(",", Collections.nCopies(dimIds.size(), "?")) + ")";
        return DB.query(DBRoute.base, sql, dimIds.toArray(), rs -> {
            Map<String, Set<kd.bos.permission.model.perm.Dim>> map = new HashMap<>();
            while (rs.next()) {
                kd.bos.permission.model.perm.Dim dim = new kd.bos.permission.model.perm.Dim();
                dim.setDimNumber(rs.getString("fnumber"));
                dim.setDimName(rs.getString("fname"));
                map.computeIfAbsent(rs.getString("fkey"), k -> new HashSet<>()).add(dim);
            }
            return map;
        });
    }

    /**
     * Dimension type number to type. Every type applies to every entity, so entityNum is not used.
     */
    public static Map<String, PermCtrlType> getEntPermCtrlTypeMap(String entityNum) {
        return DB.query(DBRoute.base, "select fnumber, fname from t_perm_ctrltype", rs -> {
            Map<String, PermCtrlType> map = new HashMap<>();
            while (rs.next()) {
                PermCtrlType type = new PermCtrlType();
                type.setName(rs.getString("fname"));
                map.put(rs.getString("fnumber"), type);
            }
            return map;
        });
    }

    /**
     * Dimension type number to its row: "fnumber", "fname", "fmembertable".
     */
    public static Map<String, Map<String, Object>> getPermCtrlTypeMap(String lang) {
        return DB.query(DBRoute.base, "select fnumber, fname, fmembertable from t_perm_ctrltype", rs -> {
            Map<String, Map<String, Object>> map = new HashMap<>();
            while (rs.next()) {
                Map<String, Object> row = new HashMap<>();
                row.put("fnumber", rs.getString("fnumber"));
                row.put("fname", rs.getString("fname"));
                row.put("fmembertable", rs.getString("fmembertable"));
                map.put(rs.getString("fnumber"), row);
            }
            return map;
        });
    }

    /**
     * The member table of a dimension type, or null for an unknown type. The name goes into SQL text, so it
     * must be a plain identifier.
     */
    private static String memberTable(String dimType) {
        String table = DB.query(DBRoute.base, "select fmembertable from t_perm_ctrltype where fnumber = ?", new Object[] {dimType},
                rs -> rs.next() ? rs.getString("fmembertable") : null);
        if (table != null && !table.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("member table of dimension type " + dimType + " is not a table name: " + table);
        }
        return table;
    }
}
