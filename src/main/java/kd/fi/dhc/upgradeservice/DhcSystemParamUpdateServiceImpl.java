/*
 * Turns on the data-sync system parameter when there has been recent activity. It checks
 * bos_log_operation for any entry with the given bizapp identifier within the last calendar month.
 * If one exists, it saves a parameter with datasynservice set to true on the root organization;
 * otherwise nothing is changed. Both paths report success, and any exception reports failure with
 * its message.
 */
package kd.fi.dhc.upgradeservice;

import java.util.Calendar;
import java.util.Date;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterWriter;
import kd.bos.service.upgrade.IUpgradeService;
import kd.bos.service.upgrade.UpgradeResult;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;

/**
 * 租户近一个月内操作过人人报账时，打开同步数据系统参数
 */
public class DhcSystemParamUpdateServiceImpl implements IUpgradeService {
    @Override
    public UpgradeResult beforeExecuteSqlWithResult(String ver, String iteration, String dbKey, String sqlFileName) {
        UpgradeResult result = new UpgradeResult();
        // The same identifier is passed as the app argument to saveSystemParameter below.
        QFilter appFilter = new QFilter("bizapp", QCP.equals, "0HAJN6NF6DOV");
        Calendar ca = Calendar.getInstance();
        Date endDate = ca.getTime();
        // 最近一个月
        ca.add(Calendar.MONTH, -1);
        Date startDate = ca.getTime();
        QFilter dateFilter = new QFilter("optime", QCP.large_equals, startDate);
        dateFilter.and(new QFilter("optime", QCP.less_equals, endDate));
        try {
            // The app filter and the date filter must both match, and exists only checks for at
            // least one such row.
            if (QueryServiceHelper.exists("bos_log_operation", new QFilter[]{appFilter, dateFilter})) {
                //保存参数到根组织
                long orgId = OrgUnitServiceHelper.getRootOrgId();
                // The JSON names the parameter type and sets datasynservice to true for the root
                // organization id.
                ParameterWriter.saveSystemParameter(null, "0HAJN6NF6DOV", "15", orgId, 0L, "{\"_Type_\":\"dhc_param\",\"datasynservice\":true}");
                result.setLog(ResManager.loadKDString("租户近期操作过人人报账，已为其打开同步数据系统参数。", "DhcSystemParamUpdateServiceImpl_0", "fi-dhc-upgradeservice"));
                result.setSuccess(true);
            } else {
                result.setLog(ResManager.loadKDString("租户近期未操作过人人报账，不做处理。", "DhcSystemParamUpdateServiceImpl_1", "fi-dhc-upgradeservice"));
                result.setSuccess(true);
            }
        } catch (Exception e) {
            result.setErrorInfo(e.getMessage());
            result.setLog(ResManager.loadKDString("人人报账系统参数校验升级失败。", "DhcSystemParamUpdateServiceImpl_2", "fi-dhc-upgradeservice"));
            result.setSuccess(false);
        }

        return result;
    }
}
