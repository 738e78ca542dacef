/*
 * Runs as an upgrade step before the SQL scripts. It first copies fnumber into faccessedbillnew in
 * t_dhc_billaccessed, then reads that table into a map from faccessedbill to fnumber. It uses the
 * map to fill fbillnew in t_dhc_mybilllist and to rewrite fbillid in t_dhc_billdatainit and
 * t_dhc_datainitrecord, writing in batches. The map is shared state: numbers found through
 * metadata in the my-bill phase stay in it and are also used by the two init-table phases. Each
 * update phase has its own catch, so a failure marks the result unsuccessful but lets later phases
 * run.
 */
package kd.fi.dhc.upgradeservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.util.StringUtils;

/**
 * 将t_dhc_billaccessed表的fnumber 赋值到faccessedbillnew字段上，并按接入单据更新我的报账及报账初始化信息的单据标识
 *
 */
public class DhcMyBillSyncExtBillNameUpdateServiceImpl implements IUpgradeService {

    /**
     * Rows held per executeBatch call. Each of the three update phases flushes when its list
     * reaches this size, and once more after its loop for any remainder.
     */
    private static final int TABLE_DEFAULT_BATCH_SIZE = 1000;

    private Log logger = LogFactory.getLog(DhcMyBillSyncExtBillNameUpdateServiceImpl.class);

    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        result.setSuccess(true);
        try {

            //将t_dhc_billaccessed表的fnumber 赋值到faccessedbillnew字段上
            logger.info("接入单据数据升级开始");
            // Only rows whose new column still holds the single-space blank are filled, so a rerun
            // does not overwrite values already set.
            String sqlExe = "update t_dhc_billaccessed set faccessedbillnew = fnumber where faccessedbillnew = ' ';";
            DB.execute(DBRoute.of("fi"), sqlExe);
            logger.info("接入单据数据升级结束");

            //以faccessedbill构建一个Map
            Map<String, String> entityMap = new HashMap<>();
            String algoKey = this.getClass().getName();
            // The map is keyed by faccessedbill, so if two rows share a faccessedbill, the row
            // read later wins.
            String sql = "select fnumber,faccessedbill from t_dhc_billaccessed where faccessedbill != ' '";
            try (DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.of("fi"), sql)) {
                for (Row row : dataSet) {
                    String fnumber = row.getString("fnumber");
                    String faccessedbill = row.getString("faccessedbill");
                    entityMap.put(faccessedbill, fnumber);
                }
            }

            logger.info("更新我的报账数据，新字段赋值开始");
            // These timing values are used only in log messages.
            Long beginTime = System.currentTimeMillis();
            Long eachTime = 0L;
            Long eachDuration = 0L;
            int times = 0;
            List<Object[]> updateMyBillDataList = new ArrayList();
            //准备我的报账表操作数据
            String sql3 = "SELECT fid,fbill FROM t_dhc_mybilllist where fbill != ' ' and fbillnew = ' '";
            String updateSql3 = "update t_dhc_mybilllist set fbillnew = ? where fid = ?";
            try (DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.of("fi"), sql3)) {
                for (Row row : dataSet) {
                    String fbill = row.getString("fbill");
                    Long fid = row.getLong("fid");
                    String entityId = entityMap.get(fbill);
                    Object[] objects = new Object[2];
                    // When the map has no non-empty number, the metadata lookup by fbill is used
                    // and stored with putIfAbsent, so later rows and the init-table phases below
                    // reuse it.
                    if (StringUtils.isEmpty(entityId)) {
                        entityId = MetadataDao.getNumberById(fbill);
                        entityMap.putIfAbsent(fbill, entityId);
                    }
                    objects[0] = entityId;
                    objects[1] = fid;
                    // Rows with no resolvable number are not queued, and their fbillnew stays
                    // blank.
                    if (null != entityId) {
                        updateMyBillDataList.add(objects);
                    }
                    // For example, the 1000th queued row triggers a batch write and the list is
                    // cleared; if 250 rows remain after the loop, they are written by the final
                    // flush.
                    if (updateMyBillDataList.size() >= TABLE_DEFAULT_BATCH_SIZE) {
                        times++;
                        logger.info("更新我的报账数据，新字段赋值开始，批次号：" + times);
                        eachTime = System.currentTimeMillis();
                        DB.executeBatch(DBRoute.of("fi"), updateSql3, updateMyBillDataList);
                        updateMyBillDataList.clear();
                        eachDuration = System.currentTimeMillis() - eachTime;
                        logger.info("更新我的报账数据，新字段赋值结束，批次号：" + times + " 耗时：" + eachDuration + " ms");
                    }
                }
                if (updateMyBillDataList.size() > 0) {
                    DB.executeBatch(DBRoute.of("fi"), updateSql3, updateMyBillDataList);
                }
            } catch (Exception ex) {
                logger.error("升级更新我的报账数据出错！" + ex.getMessage(), ex);
                result.setSuccess(false);
            }
            Long duration = System.currentTimeMillis() - beginTime;
            logger.info("更新我的报账数据，新字段赋值结束，总耗时：" + duration + " ms");

            //准备报账初始化信息表操作数据
            String sql1 = "select fbillid from t_dhc_billdatainit";
            String sql2 = "select fbillid from t_dhc_datainitrecord";
            // The where clause matches the old identifier, so one statement rewrites every row
            // carrying that fbillid.
            String updateSql1 = "update t_dhc_billdatainit set fbillid = ? where fbillid = ?";
            String updateSql2 = "update t_dhc_datainitrecord set fbillid = ? where fbillid = ?";
            List<Object[]> initDataList = new ArrayList(16);
            List<Object[]> recordList = new ArrayList(16);
            try {
                try (DataSet dataSet = DB.queryDataSet(algoKey, DBRoute.of("fi"), sql1)) {
                    for (Row row : dataSet) {
                        Object[] objects = new Object[2];
                        String fbillid = row.getString("fbillid");
                        // Only the map is consulted here, with no metadata fallback, so ids
                        // missing from it are left unchanged.
                        String entityId = entityMap.get(fbillid);
                        objects[0] = entityId;
                        objects[1] = fbillid;
                        if (null != entityId) {
                            initDataList.add(objects);
                        }
                        if (initDataList.size() >= TABLE_DEFAULT_BATCH_SIZE) {
                            DB.executeBatch(DBRoute.of("fi"), updateSql1, initDataList);
                            initDataList.clear();
                        }
                    }
                    if (initDataList.size() > 0) {
                        DB.executeBatch(DBRoute.of("fi"), updateSql1, initDataList);
                    }
                }

                try (DataSet dataSet2 = DB.queryDataSet(algoKey, DBRoute.of("fi"), sql2)) {
                    for (Row row : dataSet2) {
                        Object[] objects = new Object[2];
                        String fbillid = row.getString("fbillid");
                        String entityId = entityMap.get(fbillid);
                        objects[0] = entityId;
                        objects[1] = fbillid;
                        if (null != entityId) {
                            recordList.add(objects);
                        }
                        if (recordList.size() >= TABLE_DEFAULT_BATCH_SIZE) {
                            DB.executeBatch(DBRoute.of("fi"), updateSql2, recordList);
                            recordList.clear();
                        }
                    }
                    if (recordList.size() > 0) {
                        DB.executeBatch(DBRoute.of("fi"), updateSql2, recordList);
                    }
                }
            } catch (Exception ex) {
                logger.error("升级更新报账初始化信息数据出错！" + ex.getMessage(), ex);
                result.setSuccess(false);
            }

            // This is logged even when an inner phase has set success to false.
            logger.info("我的报账数据升级成功");
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setSuccess(false);
        }
        return result;
    }
}
