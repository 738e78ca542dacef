// Stands in for the host platform's class: keeps system parameters in host_param.
package kd.bos.param;

import java.util.Collections;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class ParameterWriter {

    public static void saveSystemParameter(String formId, String appId, String viewType, long orgId, long secondId, String data) {
        String sql = "merge into host_param values (?, ?, ?, ?, ?)";
        DB.executeBatch(DBRoute.of("sys"), sql, Collections.singletonList(new Object[]{appId, viewType, orgId, secondId, data}));
    }
}
