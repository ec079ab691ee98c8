/*
 * Shared base for workbench chart cards. Each getter finds the parent page that opened the card,
 * by the parent page id in the show parameter, and reads one value from that page's cache. This
 * lets the card follow the service center, groups, bill classifications and permission flags
 * chosen there. Cached strings are converted with ObjectUtils helpers or parsed from JSON into
 * lists and sets. getCustomFilter instead reads a serialized filter from the card's own cache.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IFormView;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.ssc.hstc.util.ObjectUtils;

/** 工作台-图表所在页面的公共处理 */
public class WbCardCommonPlugin extends AbstractFormPlugin {

  /** 获取流入卡片页面传过来的sscid */
  public long getSscId() {
    // The parent view is fetched without its plugins because only its page cache is needed; the
    // cached service center id is converted to long.
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    return ObjectUtils.getLongValOfObject(parentView.getPageCache().get("sscid"));
  }

  /**
   * 获取流入卡片页面传过来的usergroupId，已弃用<br>
   * （usergroupid只能获取一个用户组参数） 改为{@link #getUserGroupIdsSelected()}，支持多用户组筛选
   */
  @Deprecated
  public long getUsergroupId() {
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    Object usergroupid = parentView.getPageCache().get("usergroupid");
    // A missing or empty value returns -1 as the marker for no group.
    if (usergroupid != null && !usergroupid.toString().isEmpty()) {
      return ObjectUtils.getLongValOfObject(parentView.getPageCache().get("usergroupid"));
    } else {
      return -1L;
    }
  }

  /** 获取流入页面选中的用户组列表，支持多用户组筛选 */
  public List<Long> getUserGroupIdsSelected() {
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    Object usergroupids = parentView.getPageCache().get("userGroupIdsSelected");
    // A missing or empty value gives an empty list, while a value that the helper parses to null
    // is returned as null.
    if (usergroupids != null && !usergroupids.toString().isEmpty()) {
      Collection<Long> collection =
          ObjectUtils.getObjectsFromJSONStr(usergroupids.toString(), Long.class);
      return collection == null ? null : new ArrayList<>(collection);
    } else {
      return new ArrayList<>(0);
    }
  }

  /** 流入页面的流程分类选中参数 */
  public Set<Long> getTaskbillclassifyIdSet() {
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    // If there is no parent view, an empty set is returned and callers add no classification
    // condition.
    if (parentView == null) {
      return new HashSet<>();
    }
    String taskbillClassifyIdSetStr = parentView.getPageCache().get("taskbillclassifyidset");
    if(StringUtils.isEmpty(taskbillClassifyIdSetStr)) {
      return new HashSet<>();
    }
    return SerializationUtils.fromJsonString(taskbillClassifyIdSetStr,Set.class);
  }

  /** 流入页面的用户组选中参数 */
  public Set<Long> getUserGroupIdSet() {
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    if (parentView == null) {
      return new HashSet<>();
    }
    // This follows the same rules as getTaskbillclassifyIdSet: no parent view or no cached text
    // gives an empty set.
    String groupIdSetStr = parentView.getPageCache().get("usergroupidset");
    if(StringUtils.isEmpty(groupIdSetStr)) {
      return new HashSet<>();
    }
    return SerializationUtils.fromJsonString(groupIdSetStr,Set.class);
  }

  /** 获取流入页面的是否管理员权限-参数 */
  public boolean isSysAdminAndAllRight() {
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    // The boolean flags here and below are read from the parent's cache and converted by
    // ObjectUtils.getBooleanValOfObject.
    return ObjectUtils.getBooleanValOfObject(parentView.getPageCache().get("isSysAdminAndAllRight"));
  }

  /** 获取流入页面的团队负责人参数 */
  public boolean isOpenTeamleader() {
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    return ObjectUtils.getBooleanValOfObject(parentView.getPageCache().get("isOpenTeamleader"));
  }

  /** 获取流入页面的是否显示领导首页参数 */
  public boolean ifShowLeaderHomePage() {
    IFormView parentView =
        this.getView().getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
    return ObjectUtils.getBooleanValOfObject(parentView.getPageCache().get("ifShowLeaderHomePage"));
  }

  /** 获取流入页面的customFilter自定义参数 */
  public QFilter getCustomFilter() {
    // This uses the same key as TaskNumAndTimeEffPlugin.setCustomFilter; an empty value returns
    // null, meaning no custom filter.
    String customFilterStr = this.getPageCache().get("customFilter");
    if (ObjectUtils.isNotEmpty(customFilterStr)) {
      return QFilter.fromSerializedString(customFilterStr);
    } else {
      return null;
    }
  }
}
