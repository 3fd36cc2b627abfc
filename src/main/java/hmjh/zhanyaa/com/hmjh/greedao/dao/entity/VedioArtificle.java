/*
 * Holds one record in two roles. The 18-argument constructor and the matching getters and setters
 * are what VedioArtificleDao uses to save and load the table columns. The other fields
 * (contentType, origin, columnList, mediaId, mediaType, isChecked) live only in memory and come
 * back at their defaults after a round trip through the table. The nested ColumnListBean is a
 * separate plain holder whose JSON key "status" is mapped by Gson to statusX. Each accessor reads
 * or writes a single field directly, with no checks or derived values.
 */
package hmjh.zhanyaa.com.hmjh.greedao.dao.entity;

import com.google.gson.annotations.SerializedName;

import hmjh.zhanyaa.com.hmjh.model.BaseModel;
import hmjh.zhanyaa.com.hmjh.model.SpecialSectionModel;

import java.util.List;

public class VedioArtificle extends BaseModel<VedioArtificle> {

    /**
     * The boxed Long lets null mark a record that has not been inserted yet. The DAO leaves a null
     * id unbound and sets the field from the rowid after the insert.
     */
    private Long id;

    private int status;
    private long prosess;

    private String userId;
    private String VedioWhere;

    private String belong;
    private String VedioUrl;
    private long saveTime;
    /**
     * The boxed Float makes null a valid value, which is stored as NULL. The other numeric fields
     * are primitives and default to 0.
     */
    private Float size;
    private String keySTS;
    private int status_where;

    private int contentId;

    /**
     * contentType, origin, columnList, mediaId and mediaType have no table column, so records
     * loaded through the DAO carry 0 or null in them.
     */
    private int contentType;
    private String content;
    private String cover;
    private int duration;
    private String mediaUrl;
    private int origin;
    /**
     * The field is readable through both isShowColumn and getShowColumn, which return the same
     * value.
     */
    private boolean showColumn;
    private String title;

    private List<SpecialSectionModel> columnList;
  
    private int mediaId;
   
    private String mediaType;

    /**
     * This flag is memory-only, so every record loaded from the table starts with it false.
     */
    private boolean isChecked;



    /**
     * Parameter order must equal the DAO column order, id first and title last, because readEntity
     * passes cursor values by position. Swapping two parameters of the same type, such as two of
     * the many Strings, would still compile but would silently exchange those fields.
     */
    public VedioArtificle(Long id, int status, long prosess, String userId,
                          String vedioWhere, String belong, String VedioUrl,
                          long saveTime, Float size, String keySTS,
                          int status_where, int contentId, String content,
                          String cover, int duration, String mediaUrl,
                          boolean showColumn, String title) {
        this.id = id;
        this.status = status;
        this.prosess = prosess;
        this.userId = userId;
        // The parameter is the lower-case vedioWhere, so the bare name VedioWhere refers to the
        // field and needs no this prefix.
        VedioWhere = vedioWhere;
        this.belong = belong;
        this.VedioUrl = VedioUrl;
        this.saveTime = saveTime;
        this.size = size;
        this.keySTS = keySTS;
        this.status_where = status_where;
        this.contentId = contentId;
        this.content = content;
        this.cover = cover;
        this.duration = duration;
        this.mediaUrl = mediaUrl;
        this.showColumn = showColumn;
        this.title = title;
    }

    /**
     * Leaves every field at its default. The filling readEntity in the DAO can then populate such
     * an instance through the setters.
     */
    public VedioArtificle() {
    }


    public void setContent(String content) {
        this.content = content;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getBelong() {
        return belong;
    }

    public String getContent() {
        return content;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProsess(long prosess) {
        this.prosess = prosess;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * The parameter name differs from the field only in case, so the assignment targets the field
     * VedioWhere.
     */
    public void setVedioWhere(String vedioWhere) {
        VedioWhere = vedioWhere;
    }

    public void setVedioUrl(String vedioUrl) {
        VedioUrl = vedioUrl;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public void setKeySTS(String keySTS) {
        this.keySTS = keySTS;
    }

    public void setStatus_where(int status_where) {
        this.status_where = status_where;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public void setContentId(int contentId) {
        this.contentId = contentId;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public void setOrigin(int origin) {
        this.origin = origin;
    }

    public void setShowColumn(boolean showColumn) {
        this.showColumn = showColumn;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setColumnList(List<SpecialSectionModel> columnList) {
        this.columnList = columnList;
    }

    public Long getId() {
        return id;
    }

    public int getStatus() {
        return status;
    }

    public long getProsess() {
        return prosess;
    }

    public String getUserId() {
        return userId;
    }

    public String getVedioWhere() {
        return VedioWhere;
    }

    public String getVedioUrl() {
        return VedioUrl;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public Float getSize() {
        return size;
    }

    public String getKeySTS() {
        return keySTS;
    }

    public int getStatus_where() {
        return status_where;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public int getContentId() {
        return contentId;
    }

    public int getContentType() {
        return contentType;
    }

    public String getCover() {
        return cover;
    }

    public int getDuration() {
        return duration;
    }

    public int getMediaId() {
        return mediaId;
    }

    public String getMediaType() {
        return mediaType;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public int getOrigin() {
        return origin;
    }

    public boolean isShowColumn() {
        return showColumn;
    }

    public String getTitle() {
        return title;
    }

    public List<SpecialSectionModel> getColumnList() {
        return columnList;
    }

    /**
     * Returns the same field as isShowColumn; this is the getter the DAO calls when binding the
     * SHOW_COLUMN value.
     */
    public boolean getShowColumn() {
        return showColumn;
    }

    /**
     * The class is static, so instances need no enclosing VedioArtificle. It holds column-entry
     * data independently of the outer record's fields.
     */
    public static class ColumnListBean {

        private String addTime;
        private String areaName;
        private int authorId;
        private String authorName;

        private boolean checked;
        private int columnId;
        private String columnName;
        private int contentCount;
        private boolean showOperation;
        /**
         * Gson reads and writes the JSON key "status" into statusX, so the Java field name can
         * differ from the name in the payload.
         */
        @SerializedName("status")
        private int statusX;

        public String getAddTime() {
            return addTime;
        }

        public void setAddTime(String addTime) {
            this.addTime = addTime;
        }

        public String getAreaName() {
            return areaName;
        }

        public void setAreaName(String areaName) {
            this.areaName = areaName;
        }

        public int getAuthorId() {
            return authorId;
        }

        public void setAuthorId(int authorId) {
            this.authorId = authorId;
        }

        public String getAuthorName() {
            return authorName;
        }

        public void setAuthorName(String authorName) {
            this.authorName = authorName;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public int getColumnId() {
            return columnId;
        }

        public void setColumnId(int columnId) {
            this.columnId = columnId;
        }

        public String getColumnName() {
            return columnName;
        }

        public void setColumnName(String columnName) {
            this.columnName = columnName;
        }

        public int getContentCount() {
            return contentCount;
        }

        public void setContentCount(int contentCount) {
            this.contentCount = contentCount;
        }

        public boolean isShowOperation() {
            return showOperation;
        }

        public void setShowOperation(boolean showOperation) {
            this.showOperation = showOperation;
        }

        public int getStatusX() {
            return statusX;
        }

        public void setStatusX(int statusX) {
            this.statusX = statusX;
        }
    }
}
