// Stands in for the host platform's class: reads numbers from host_metadata.
package kd.bos.metadata.dao;

import kd.bos.algo.DataSet;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class MetadataDao {

    public static String getNumberById(String id) {
        DataSet dataSet = DB.queryDataSet("meta", DBRoute.of("meta"), "select fnumber from host_metadata where fid = ?", id);
        return dataSet.isEmpty() ? null : dataSet.get(0).getString("fnumber");
    }
}
