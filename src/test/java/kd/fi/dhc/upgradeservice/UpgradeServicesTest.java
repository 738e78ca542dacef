/*
 * Tests two upgrade services against a fresh in-memory H2 database for each case, created from the
 * host and dhc scripts. Each test points db.url at a new database with open, seeds tables with
 * insert, runs a service through upgrade, then checks the result flags and the values collected by
 * read. open must come first: the DB stub reads db.url again on every call, so later calls reach
 * the database it names.
 */
package kd.fi.dhc.upgradeservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import org.junit.Test;

public class UpgradeServicesTest {

    private static final String HOST = "RUNSCRIPT FROM 'stubs/host.sql'";

    private static final String DHC = "RUNSCRIPT FROM 'classpath:dhc.sql'";

    private static final String APP = "0HAJN6NF6DOV";

    private static void open(String... scripts) {
        // nanoTime gives each call its own database name, so tests share no rows.
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between the stub's connections,
        // which close after every statement. The escaped semicolon lets H2's INIT run the scripts
        // one after another.
        System.setProperty("db.url", "jdbc:h2:mem:" + System.nanoTime() + ";DB_CLOSE_DELAY=-1;INIT=" + String.join("\\;", scripts));
    }

    private static void insert(String table, Object[]... rows) {
        // One placeholder per value of the first row, so every row must be that long and at least
        // one row must be passed.
        String marks = String.join(",", Collections.nCopies(rows[0].length, "?"));
        DB.executeBatch(DBRoute.of("fi"), "insert into " + table + " values (" + marks + ")", Arrays.asList(rows));
    }

    private static String read(String column, String table) {
        // Duplicates collapse and values come back sorted and joined by '|', so 2500 equal rows
        // read as one value; an empty table gives null.
        return DB.queryDataSet("test", DBRoute.of("fi"), "select listagg(distinct " + column + ", '|') within group (order by " + column + ") v from " + table).get(0).getString("v");
    }

    private static UpgradeResult upgrade(IUpgradeService service) {
        return service.beforeExecuteSqlWithResult(null, null, null, null);
    }

    private static Object[] logRow(String app, int daysAgo) {
        // The long literal keeps the product out of int range trouble: 40 days is 3,456,000,000
        // ms, more than an int holds.
        return new Object[]{app, new Date(System.currentTimeMillis() - daysAgo * 86400000L)};
    }

    @Test
    public void billNamesRewriteKeysIntoNumbersInAllFourTables() {
        open(HOST, DHC);
        insert("t_dhc_billaccessed", new Object[]{"bill_a", "KA", " "}, new Object[]{"bill_b", "KB", "kept"});
        insert("host_metadata", new Object[]{"KM", "meta_m"}, new Object[]{"KN", "meta_n"});
        insert("t_dhc_mybilllist", new Object[]{1, "KA", " "}, new Object[]{2, "KM", " "}, new Object[]{3, "KX", " "}, new Object[]{4, "KB", "kept"});
        insert("t_dhc_billdatainit", new Object[]{"KB"}, new Object[]{"KN"});
        insert("t_dhc_datainitrecord", new Object[]{"KA"}, new Object[]{"KX"});

        // Expected trace: KA takes bill_a from the accessed table and KM takes meta_m from
        // host_metadata. KX matches nothing and keeps its blank. Rows already holding "kept" are
        // left alone. In the two init tables only keys found in the accessed table change: KB to
        // bill_b and KA to bill_a. KN stays even though host_metadata has it.
        assertTrue(upgrade(new DhcMyBillSyncExtBillNameUpdateServiceImpl()).isSuccess());
        assertEquals("bill_a|kept", read("faccessedbillnew", "t_dhc_billaccessed"));
        assertEquals("KA=bill_a|KB=kept|KM=meta_m|KX= ", read("fbill || '=' || fbillnew", "t_dhc_mybilllist"));
        assertEquals("KN|bill_b", read("fbillid", "t_dhc_billdatainit"));
        assertEquals("KX|bill_a", read("fbillid", "t_dhc_datainitrecord"));
    }

    @Test
    public void billNamesUpdateMyBillRowsBeyondOneBatch() {
        open(HOST, DHC);
        insert("t_dhc_billaccessed", new Object[]{"bill_a", "KA", " "});
        // All 2500 rows must end up rewritten, since any row left blank would add a second
        // distinct value to the read.
        Object[][] rows = new Object[2500][];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = new Object[]{i, "KA", " "};
        }
        insert("t_dhc_mybilllist", rows);

        assertTrue(upgrade(new DhcMyBillSyncExtBillNameUpdateServiceImpl()).isSuccess());
        assertEquals("bill_a", read("fbillnew", "t_dhc_mybilllist"));
    }

    @Test
    public void systemParamTurnsOnDataSyncForARecentlyActiveTenant() {
        open(HOST, DHC);
        insert("bos_log_operation", logRow(APP, 3));
        // Org 100 has no parent, so it is the root, and the expected row carries forgid 100 rather
        // than the child 200.
        insert("host_org", new Object[]{100, null}, new Object[]{200, 100});
        // The existing "old" data must be replaced in place by the merge, leaving one row with the
        // new JSON.
        insert("host_param", new Object[]{APP, "15", 100, 0, "old"});

        UpgradeResult result = upgrade(new DhcSystemParamUpdateServiceImpl());
        assertTrue(result.isSuccess());
        assertEquals("租户近期操作过人人报账，已为其打开同步数据系统参数。", result.getLog());
        assertEquals(APP + "/15/100/0/{\"_Type_\":\"dhc_param\",\"datasynservice\":true}",
                read("concat_ws('/', fappid, fviewtype, forgid, fsecondid, fdata)", "host_param"));
    }

    @Test
    public void systemParamSavesNothingWithoutRecentLogsOfTheApp() {
        open(HOST, DHC);
        // Neither an old log of the app nor a recent log of another app may turn the parameter on.
        insert("bos_log_operation", logRow(APP, 40), logRow("OTHER", 3));

        UpgradeResult result = upgrade(new DhcSystemParamUpdateServiceImpl());
        assertTrue(result.isSuccess());
        assertEquals("租户近期未操作过人人报账，不做处理。", result.getLog());
        assertEquals(null, read("fdata", "host_param"));
    }

    @Test
    public void bothReportAMissingTable() {
        // Only the host script runs, so the dhc tables are absent.
        open(HOST);
        UpgradeResult result = upgrade(new DhcMyBillSyncExtBillNameUpdateServiceImpl());
        assertFalse(result.isSuccess());
        assertNotNull(result.getErrorInfo());

        // The scripts run first, then one table the service writes is dropped.
        open(HOST, DHC, "drop table t_dhc_mybilllist");
        assertFalse(upgrade(new DhcMyBillSyncExtBillNameUpdateServiceImpl()).isSuccess());

        // Without the host script, the tables the parameter service reads are absent.
        open(DHC);
        result = upgrade(new DhcSystemParamUpdateServiceImpl());
        assertFalse(result.isSuccess());
        assertNotNull(result.getErrorInfo());
        assertEquals("人人报账系统参数校验升级失败。", result.getLog());
    }
}
