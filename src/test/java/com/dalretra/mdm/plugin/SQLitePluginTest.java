package com.dalretra.mdm.plugin;

import static org.junit.Assert.assertEquals;

import com.dalretra.mdm.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import plugin.sqlite.base.SQLitePlugin;

/** tmbSqlite (J23). */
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
        sqlite.querySQL("select * from person where id > ? order by id", new String[] {"0"});
        assertEquals("javascript:tmbSqlite.cbQuerySQL(0,1,[{\"id\":1,\"name\":\"ann\"},{\"id\":2,\"name\":\"bob\"}])",
                TestApp.lastUrl());
        sqlite.execSQL("insert into nowhere values(1)");
        assertEquals("javascript:tmbSqlite.cbExecSQL(0,2,'1')", TestApp.lastUrl());
    }

    @Test
    public void queryJsonKeepsNumbersAndEscapesStrings() {
        TestApp.launch();
        SQLitePlugin sqlite = (SQLitePlugin) TestApp.plugin("tmbSqlite");
        sqlite.createOrOpenTable("rules.db", "create table t(n integer, f real, s text)");
        sqlite.execSQL("insert into t values(-3, 2.5, 'a\"b\\c\nd')");
        sqlite.querySQL("select * from t", null);
        assertEquals("javascript:tmbSqlite.cbQuerySQL(0,1,[{\"n\":-3,\"f\":2.5,\"s\":\"a\\\"b\\\\c\\nd\"}])",
                TestApp.lastUrl());
        sqlite.querySQL("select * from t where n > 0", null);
        assertEquals("javascript:tmbSqlite.cbQuerySQL(0,1,[])", TestApp.lastUrl());
    }
}
