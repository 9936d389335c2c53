/*
 * Robolectric tests of the tmbSqlite plugin. createOrOpenTable opens or creates a database file
 * and runs a create statement, execSQL runs a statement, and querySQL returns rows. Each call
 * reports synchronously through a javascript callback, with '0' for success and '1' for failure,
 * or with a JSON array for queries. Errors are only reported this way, and none are thrown to the
 * caller.
 */
package com.dalretra.mdm.plugin;

import static org.junit.Assert.assertEquals;

import com.dalretra.mdm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.sqlite.base.SQLitePlugin;

/** tmbSqlite. */
@RunWith(RobolectricTestRunner.class)
public class SQLitePluginTest {

    @Test
    public void pageCreatesInsertsAndQueries() {
        TestApp.launch();
        SQLitePlugin sqlite = (SQLitePlugin) TestApp.plugin("tmbSqlite");
        sqlite.createOrOpenTable("page.db", "create table person(id integer, name text)");
        assertEquals("javascript:tmbSqlite.cbCreateTable(0,2,'0')", TestApp.lastUrl());
        sqlite.execSQL("insert into person values(1, 'ann')");
        assertEquals("javascript:tmbSqlite.cbExecSQL(0,2,'0')", TestApp.lastUrl());
        sqlite.execSQL("insert into person values(2, 'bob')");
        // The ? is bound from the string array, so the "0" is passed as a parameter rather than
        // spliced into the SQL.
        sqlite.querySQL("select * from person where id > ? order by id", new String[] {"0"});
        assertEquals("javascript:tmbSqlite.cbQuerySQL(0,1,[{\"id\":1,\"name\":\"ann\"},{\"id\":2,\"name\":\"bob\"}])",
                TestApp.lastUrl());
        // An insert into a missing table only turns the result code to '1'.
        sqlite.execSQL("insert into nowhere values(1)");
        assertEquals("javascript:tmbSqlite.cbExecSQL(0,2,'1')", TestApp.lastUrl());
        // the file exists now: its table is opened, a new table is created, a bad statement fails
        sqlite.createOrOpenTable("page.db", "create table person(id integer, name text)");
        assertEquals("javascript:tmbSqlite.cbCreateTable(0,2,'0')", TestApp.lastUrl());
        // With the file already present, a create statement for a new table still succeeds, and
        // later statements reach that table.
        sqlite.createOrOpenTable("page.db", "create table pet(name text)");
        assertEquals("javascript:tmbSqlite.cbCreateTable(0,2,'0')", TestApp.lastUrl());
        sqlite.execSQL("insert into pet values('rex')");
        assertEquals("javascript:tmbSqlite.cbExecSQL(0,2,'0')", TestApp.lastUrl());
        // A misspelled keyword makes the create fail with '1'.
        sqlite.createOrOpenTable("page.db", "create tabel toy(name text)");
        assertEquals("javascript:tmbSqlite.cbCreateTable(0,2,'1')", TestApp.lastUrl());
    }

    @Test
    public void queryJsonKeepsNumbersAndEscapesStrings() {
        TestApp.launch();
        SQLitePlugin sqlite = (SQLitePlugin) TestApp.plugin("tmbSqlite");
        sqlite.createOrOpenTable("rules.db", "create table t(n integer, f real, s text)");
        // The Java literal puts a double quote, a backslash and a real newline into the stored
        // text.
        sqlite.execSQL("insert into t values(-3, 2.5, 'a\"b\\c\nd')");
        sqlite.querySQL("select * from t", null);
        // In the JSON the quote becomes \", the backslash \\ and the newline \n, while integers
        // and reals stay unquoted.
        assertEquals("javascript:tmbSqlite.cbQuerySQL(0,1,[{\"n\":-3,\"f\":2.5,\"s\":\"a\\\"b\\\\c\\nd\"}])",
                TestApp.lastUrl());
        sqlite.querySQL("select * from t where n > 0", null);
        // No matching rows gives an empty array, not an error.
        assertEquals("javascript:tmbSqlite.cbQuerySQL(0,1,[])", TestApp.lastUrl());
        // 1700000000000 is beyond int range, so the expected output shows the integer is read
        // without truncation.
        sqlite.execSQL("insert into t values(1700000000000, 3.14159265358979, null)");
        // The blob bytes 0x01 0x02 come out as the Base64 string "AQI=", and a SQL null comes out
        // as a JSON null.
        sqlite.querySQL("select n, f, s, x'0102' as b from t where n > 0", null);
        assertEquals("javascript:tmbSqlite.cbQuerySQL(0,1,[{\"n\":1700000000000,\"f\":3.14159265358979,"
                + "\"s\":null,\"b\":\"AQI=\"}])", TestApp.lastUrl());
    }
}
