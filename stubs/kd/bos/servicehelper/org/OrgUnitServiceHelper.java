// Stands in for the host platform's class: reads the orgs in host_org.
package kd.bos.servicehelper.org;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class OrgUnitServiceHelper {

    public static long getRootOrgId() {
        String sql = "select fid from host_org where fparentid is null";
        return DB.queryDataSet("org", DBRoute.of("sys"), sql).get(0).getLong("fid");
    }
}
