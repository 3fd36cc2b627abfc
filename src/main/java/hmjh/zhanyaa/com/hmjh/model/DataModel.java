/*
 * Holds one record of area and group statistics as Gson parses it from server JSON. The list
 * screens read it both as an area-total record and as a per-group list row, so each response fills
 * only the fields it carries and the rest keep Java defaults. The inner types hold nested JSON
 * objects: file URLs, change log rows, create and join statistics, and the steps of an area path.
 */
package hmjh.zhanyaa.com.hmjh.model;

import java.util.List;

public class DataModel extends BaseModel<DataModel>  {
    public int areaId;
    public String areaName;
    public int areaType;
    public String admin1;

    public List<OssFileInfo> picList;

    /**
     * Boxed so that a missing value stays null; the list adapters hide the type icon when it is
     * null.
     */
    public Integer groupType;
    public double rate;
    public int sumCount;
    public int groupCountInc;
    public int homeCountInc;
    public int userCountInc;
    public String lastStatisticsTime;

    public CreateGroupStatistics createGroupStatistics;
    public JoinGroupStatistics joinGroupStatistics;

    //家庭户情况
    public Integer homeTotal;
    public boolean editAble;


    /**
     * The list screens show this capped at homeTotal whenever homeTotal is non-zero.
     */
    public int totalGroupCount;
    public int totalHomeCount;
    public int totalUserCount;
    public String admin2;
    public List<AreaPath> areaPaths;

    public int groupId;
    public String groupName;
    public String createTime;
    public String owner;
    public String creator;
    public int totalCount;
    public int userId;

    public List<ChangeLogsList> changeLogs;

    public class OssFileInfo{
        public String url;
    }

    public class ChangeLogsList{
        public String addTime;
        public String admin1;
    public String admin2;
    public int groupId;
    public String groupName;
    public int groupType;
    public int logId;
    public String owner;
    public int userId;
    public String userName;
    /**变更的家庭户数据**/
    public int homeCountChange;
    /**用户**/
    public int userCountChange;
    }


    public class CreateGroupStatistics{
        public double rate;
        public int sumCount;
        public int totalCount;
    }

    public class JoinGroupStatistics{
        public double rate;
        public int sumCount;
        public int totalCount;
    }

    public class AreaPath{
        public int areaId;
        public String areaName;
        public int areaType;
    }



}
