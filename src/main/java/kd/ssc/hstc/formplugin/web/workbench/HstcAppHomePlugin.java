/*
 * Builds the home page of the hstc app as a portal grid container whose layout scheme depends on
 * how the page was opened and on the user's rights. On creation it reads the custom "source"
 * parameter to choose between a business-user scheme and a leader/admin scheme, or to redirect to
 * another home tab. It also fills in a default shared-service center and, for the admin path,
 * loads the user groups the viewer may see. Later edits to the center, the user group fields or
 * the task bill classify field write filter values into the page cache and refresh the grid. When
 * rights checks fail it shows the hstc_errorpage form inside the page instead of the grid.
 */
package kd.ssc.hstc.formplugin.web.workbench;

import com.alibaba.fastjson.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.AppMenuInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.portal.pluginnew.GridContainerPlugin;
import kd.bos.portal.util.OpenPageUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.ssc.hstc.business.service.HstcLicenseService;
import kd.ssc.hstc.business.service.TaskBillClassifyService;
import kd.ssc.hstc.business.task.AppHomeService;
import kd.ssc.hstc.business.task.PermService;
import kd.ssc.hstc.business.task.ShareAuthService;
import kd.ssc.hstc.business.task.UserGroupService;
import kd.ssc.hstc.util.ObjectUtils;

/**
 * Also listens for F7 lookups so the sscid, taskbillclassify and usergroups pickers only offer
 * rows the current center and user allow.
 */
public class HstcAppHomePlugin extends GridContainerPlugin implements BeforeF7SelectListener {
    private static final Log LOG = LogFactory.getLog(HstcAppHomePlugin.class);
    /**
     * Field keys of the form model; getLong(SSCID + ".id") reads the id of the referenced center
     * and yields 0 when none is set.
     */
    private static final String SSCID = "sscid";
    private static final String USERGROUP = "usergroup";
    private static final String USERGROUPS = "usergroups";
    private static final String TASKBILLCLASSIFY = "taskbillclassify";
    private static final String REFRESHBTN = "refreshbtn";

    /**
     * Values of the SOURCE custom parameter: "bizadmin" takes the leader/admin path, any other
     * non-empty value takes the business path, and an absent value lets doAfterCreateNewData
     * decide from permissions.
     */
    private static final String SOURCE = "source";
    private static final String SOURCE_BIZADMIN = "bizadmin";
    private static final String SOURCE_BIZ = "biz";
    /**
     * Page cache key holding "true" or "false"; getGroupQFilter reads it to choose which
     * user-group filter applies.
     */
    private static final String IFSHOW_LEADERHOMEPAGE = "ifShowLeaderHomePage";

    /**
     * Page cache key read as the current scheme id; refresh requests are ignored while it is
     * absent.
     */
    private static final String PGCACHE_CURRENTSCHEME = "pgCache_currentScheme";


    /**
     * Cancels opening when a source is given and the user lacks the matching right. Forms opened
     * without a source, or opened as hstc_apphome itself, are not checked here.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter formShowParameter = args.getFormShowParameter();
        String from = (String) formShowParameter.getCustomParam(SOURCE);
        if (!ObjectUtils.isEmpty(from) && !"hstc_apphome".equals(formShowParameter.getFormId())) {
            boolean ifHasNoPagePerm = false;
            // The bizadmin source requires the leader home page right; any other source requires
            // at least one center permitted for hstc_apphomebiz, so an empty list cancels.
            if (SOURCE_BIZADMIN.equals(from)) {
                ifHasNoPagePerm = !AppHomeService.getInstance().ifShowLeaderHomePage(RequestContext.getOrCreate().getCurrUserId());
            } else {
                List<Long> orgIdsBiz = PermService.getAllPermSSC(RequestContext.getOrCreate().getCurrUserId(), "hstc", "hstc_apphomebiz");
                if (ObjectUtils.isEmpty(orgIdsBiz)) ifHasNoPagePerm = true;
            }
            if (ifHasNoPagePerm) {
                args.setCancel(true);
                args.setCancelMessage(ResManager.loadKDString("无当前菜单权限。", "HstcAppHomePlugin_1", "ssc-hstc-formplugin", new Object[0]));
            }
            return;
        }
    }

    /**
     * Runs the scheme selection after the new data entity exists, so the model can take a default
     * center.
     */
    @Override
    public void afterCreateNewData(EventObject eventObject) {
        super.afterCreateNewData(eventObject);
        doAfterCreateNewData();
    }

    /**
     * Picks a default center, decides the layout scheme and then loads that scheme from
     * portal_scheme into the grid container. When no scheme is chosen it only resets a layout left
     * over from an earlier scheme.
     */
    public void doAfterCreateNewData() {
        long userId = RequestContext.get().getCurrUserId();
        String entityName = getModel().getDataEntityType().getName();
        // Centers shared to the current form entity; the first one from the set's iterator becomes
        // the default when no center is set yet.
        Set<Long> sscIds = ShareAuthService.getInstance().getHRShare(entityName, "hstc");

        if (getModel().getDataEntity().getLong(SSCID + ".id") == 0 && ObjectUtils.isNotEmpty(sscIds)) {
            Long sscid = sscIds.stream().findFirst().orElse(0L);
            getModel().setValue(SSCID, sscid);
            // The center id is also cached as a string so later handlers read it without the
            // model.
            getPageCache().put(SSCID, sscid + "");
        }

        long schemeId = 0L;
        String from = (String) getView().getFormShowParameter().getCustomParam(SOURCE);
        // Without a source, business rights win: a user with both business and leader rights takes
        // the business scheme and is sent on to the admin home tab.
        if (ObjectUtils.isEmpty(from)) {
            List<Long> orgIdsBiz = PermService.getAllPermSSC(RequestContext.getOrCreate().getCurrUserId(), "hstc", "hstc_apphomebiz");
            boolean ifShowLeaderHomePage = AppHomeService.getInstance().ifShowLeaderHomePage(userId);
            // Business path: needs at least one permitted center and a license for
            // hstc_apphomebiz.
            if (!ObjectUtils.isEmpty(orgIdsBiz) && HstcLicenseService.getInstance().checkLicenseByBizObj("hstc_apphomebiz")) {
                //业务人员
                schemeId = 1950098725946844160L;//hstc_apphomebiz
                // Centers are re-read for hstc_apphomebiz so the default comes from that entity's
                // sharing.
                sscIds = ShareAuthService.getInstance().getHRShare("hstc_apphomebiz", "hstc");
                if (getModel().getDataEntity().getLong(SSCID + ".id") == 0 && ObjectUtils.isNotEmpty(sscIds)) {
                    Long sscid = sscIds.stream().findFirst().orElse(0L);
                    getModel().setValue(SSCID, sscid);
                    getPageCache().put(SSCID, sscid + "");
                }
                // User group filters apply only to the admin path, so they are hidden here.
                getView().setVisible(Boolean.FALSE, new String[]{USERGROUP, USERGROUPS});
                //跳转到自定义首页
                if (ifShowLeaderHomePage) {
                    openCustomHomeTab("hstc_apphomeadmin");
                } else {
                    openCustomHomeTab("hstc_apphomebiz");
                }

            } else if (ifShowLeaderHomePage && HstcLicenseService.getInstance().checkLicenseByBizObj("hstc_apphomeadmin")) {
                //系统管理员组织领导
                schemeId = 1950101676992029696L;//hstc_apphomeadmin
                // Admin path: the default center comes from centers shared to hstc_apphomeadmin,
                // also when the center defaulted above is not one of them.
                sscIds = ShareAuthService.getInstance().getHRShare("hstc_apphomeadmin", "hstc");
                if (!sscIds.contains(getModel().getDataEntity().getLong(SSCID + ".id")) && ObjectUtils.isNotEmpty(sscIds)) {
                    Long sscid = sscIds.stream().findFirst().orElse(0L);
                    getModel().setValue(SSCID, sscid);
                    getPageCache().put(SSCID, sscid + "");
                }

                Long orgId = getModel().getDataEntity().getLong(SSCID + ".id");

                // Stops when the selected center is outside the shared set; checkSSCHasPerm has
                // already shown the error page.
                if (checkSSCHasPerm(sscIds, orgId)) return;
                getPageCache().put(SSCID, orgId + "");
                // Must be cached before checkGroup, because getGroupQFilter reads it to apply the
                // leader rules.
                getPageCache().put(IFSHOW_LEADERHOMEPAGE, String.valueOf(ifShowLeaderHomePage));
                // No grid refresh here: the scheme is loaded at the end of this method.
                checkGroup(orgId, userId, false);
            } else {
                // Neither business nor licensed leader rights: the error form replaces the main
                // tab, and schemeId stays 0.
                String errormsg = ResManager.loadKDString("无首页权限。", "HstcAppHomePlugin_6", "ssc-hstc-formplugin", new Object[0]);
                noHasPermShowForm(this.getView(), errormsg);
            }

        } else if (SOURCE_BIZADMIN.equals(from)) {
            // The bizadmin source was already checked in preOpenForm, so the leader flag is set
            // without asking again.
            schemeId = 1950101676992029696L;//hstc_apphomeadmin
            Long orgId = getModel().getDataEntity().getLong(SSCID + ".id");
            if (checkSSCHasPerm(sscIds, orgId)) return;
            getPageCache().put(IFSHOW_LEADERHOMEPAGE, Boolean.TRUE.toString());
            checkGroup(orgId, userId, false);
        } else {
            // Any other source uses the business scheme; the leader flag is false, so group
            // filtering follows the biz rules.
            schemeId = 1950098725946844160L;//hstc_apphomebiz
            getView().setVisible(Boolean.FALSE, new String[]{USERGROUP, USERGROUPS});
            getPageCache().put(IFSHOW_LEADERHOMEPAGE, Boolean.FALSE.toString());
        }
        // schemeId stays 0 only on the no-permission branch; if a business or admin scheme is
        // still cached, its layout is cleared so the grid does not keep showing it.
        if (schemeId == 0) {
            long curSchemeId = ObjectUtils.getLongValOfObject(getPageCache().get(PGCACHE_CURRENTSCHEME));
            if (curSchemeId == 1950098725946844160L || curSchemeId == 1950101676992029696L) {
                resetGridContainerLayout(null);
                showItemOnlyModify();
                getPageCache().remove(PGCACHE_CURRENTSCHEME);
            }
            return;
        }
        // Errors while loading or applying the scheme are logged and do not stop the form from
        // opening.
        try {
            DynamicObject schemeObj = BusinessDataServiceHelper.loadSingle(schemeId, "portal_scheme",
                    "id,layout,schemetype,ismultiorg");
            LOG.info("TsivpHomePagePlugin.afterBindData schemeObj : {}", schemeObj);
            if (!(schemeObj == null)) {
                refreshGridContainer(schemeObj);
            }
        } catch (Throwable throwable) {
            LOG.error(throwable);
        }

    }


    /**
     * Returns true and shows the mismatch error in place of the grid when orgId is not in sscIds;
     * callers must stop on true. An orgId of 0 is outside any set of real ids and so also fails.
     */
    private boolean checkSSCHasPerm(Set<Long> sscIds, Long orgId) {
        if (!sscIds.contains(orgId)) {
            String errormsg = ResManager.loadKDString("当前应用下共享职责管理的共享中心类型与用户授予的组织权限不一致，请联系系统管理员。", "HstcAppHomePlugin_7", "ssc-hstc-formplugin", new Object[0]);
            //跳转到hstc_errorpage
            showForm(this.getView(), errormsg);
            getView().setVisible(Boolean.TRUE, new String[]{"flexerrorpageap"});
            getView().setVisible(Boolean.FALSE, new String[]{"flexgridcontainerap"});
            return true;
        }
        return false;
    }

    /**
     * Opens the hstc menu node matched to formId. Unknown form ids, a missing menu entry or any
     * thrown error only log and leave the current page as it is.
     */
    private void openCustomHomeTab(String formId) {
        String checkedNodeID = null;
        if ("hstc_apphomebiz".equals(formId)) {
            checkedNodeID = "1950888282946684928";//biz
        } else if ("hstc_apphomeadmin".equals(formId)) {
            checkedNodeID = "1950889396987381760";//admin
        }
        if (checkedNodeID == null) {
            LOG.info("checkedNodeID==null");
            return;
        }
        try {
            // The menu's own param type, params, open type and permission item are passed on, so
            // the new tab opens as it would from the menu.
            AppMenuInfo menu = AppMetadataCache.getAppMenuInfo("hstc", checkedNodeID);
            if (menu == null) {
                LOG.info("menu==null");
                return;
            }
            Map<String, Object> map = new HashMap<>();
            map.put("view", this.getView());
            map.put("formnumber", formId);
            map.put("parametertype", menu.getParamType());
            // The menu params string is parsed as a JSON object; a parse failure falls into the
            // catch below.
            map.put("parameter", JSONArray.parseObject(menu.getParams()));
            map.put("menuname", menu.getName());
            map.put("openType", menu.getOpenType());
            map.put("permItem", menu.getPermission());

            OpenPageUtils.openApp("hstc", checkedNodeID, map, this.getView());

        } catch (Throwable throwable) {
            LOG.error(throwable);

        }

    }

    /**
     * The sscid and taskbillclassify controls are looked up without a null check, so the form must
     * contain them; usergroups is optional.
     */
    @Override
    public void registerListener(EventObject eventObject) {
        super.registerListener(eventObject);
        BasedataEdit sscidEdit = this.getView().getControl(SSCID);
        sscidEdit.addBeforeF7SelectListener(this);
        addClickListeners(new String[]{REFRESHBTN});
        BasedataEdit taskbillClassifyBasedataEdit = this.getControl(TASKBILLCLASSIFY);
        taskbillClassifyBasedataEdit.addBeforeF7SelectListener(this);
        BasedataEdit userGroupsEdit = this.getView().getControl(USERGROUPS);
        if (userGroupsEdit != null) {
            userGroupsEdit.addBeforeF7SelectListener(this);
        }
    }

    /**
     * The refresh button only works once a scheme is cached; before that the click is logged and
     * ignored.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        if (evt.getSource() instanceof Button) {
            Button btn = (Button) evt.getSource();
            if (REFRESHBTN.equals(btn.getKey())) {
                if (getPageCache().get(PGCACHE_CURRENTSCHEME) == null) {
                    LOG.info("Cannot Fresh GridContainer");
                    return;
                }
                super.clickFreshGridContainer();
            }
        }
    }

    /**
     * Same guard for the "refresh" toolbar item; every other item goes straight to the superclass.
     */
    @Override
    public void itemClick(ItemClickEvent evt) {
        if ("refresh".equals(evt.getItemKey()) && getPageCache().get(PGCACHE_CURRENTSCHEME) == null) {
            LOG.info("Cannot Fresh GridContainer");
            return;
        }
        super.itemClick(evt);
    }

    /**
     * Narrows each lookup to data allowed by the current center and user.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {
        String name = beforeF7SelectEvent.getProperty().getName();
        if (SSCID.equals(name)) {
            // Center choices are limited to centers shared to the entity resolved by
            // getEntityName, which for hstc_apphome follows the current scheme.
            QFilter qFilter = new QFilter("id", QCP.in, ShareAuthService.getInstance().getHRShare(getEntityName(), "hstc"));
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        } else if (TASKBILLCLASSIFY.equals(name)) {
            // With no center selected the id is 0, so the filter matches only classifies whose
            // ssccenter is 0.
            Long orgId = getModel().getDataEntity().getLong(SSCID + ".id");
            QFilter qFilter = new QFilter("ssccenter", QCP.equals, orgId);
            beforeF7SelectEvent.addCustomQFilter(qFilter);
            FormShowParameter formShowParameter = beforeF7SelectEvent.getFormShowParameter();
            if (formShowParameter instanceof ListShowParameter) {
                ListShowParameter listShowParameter = (ListShowParameter) formShowParameter;
                // The same filter is added to the list and tree filters so both panes of the
                // picker show only this center's classifies.
                listShowParameter.getListFilterParameter().getQFilters().add(qFilter);
                listShowParameter.getTreeFilterParameter().getQFilters().add(qFilter);


            }

        } else if (USERGROUPS.equals(name)) {
            // The picker gets the center id as a custom param and the same group filter
            // getGroupDyns uses, so it offers exactly the groups the combo could hold.
            Long orgId = getModel().getDataEntity().getLong(SSCID + ".id");
            beforeF7SelectEvent.getFormShowParameter().setCustomParam("sscId", String.valueOf(orgId));
            QFilter qFilter = getGroupQFilter(orgId, RequestContext.getOrCreate().getCurrUserId());
            beforeF7SelectEvent.addCustomQFilter(qFilter);
        }
    }

    /**
     * Every change is ignored until a center is set; then the center is checked against the
     * current sharing before any field-specific handling.
     */
    @Override
    public void propertyChanged(PropertyChangedArgs args) {
        String name = args.getProperty().getName();
        Long orgId = getModel().getDataEntity().getLong(SSCID + ".id");
        if (orgId == 0) return;
        Long userId = RequestContext.getOrCreate().getCurrUserId();
        String entityName = getEntityName();
        Set<Long> sscIds = ShareAuthService.getInstance().getHRShare(entityName, "hstc");
        if (checkSSCHasPerm(sscIds, orgId)) return;
        // Keeps the cached center in step with the model after each accepted change.
        getPageCache().put(SSCID, orgId + "");

        // Changing the center clears the classify filter, since classifies belong to a center. The
        // admin scheme reloads the groups for the new center and refreshes; the biz scheme
        // refreshes directly.
        if (SSCID.equals(name)) {
            //共享中心
            cleanTaskbillClassify();
            long curSchemeId = ObjectUtils.getLongValOfObject(getPageCache().get(PGCACHE_CURRENTSCHEME));

            if (curSchemeId == 1950101676992029696L) {
                checkGroup(orgId, userId, true);//admin
            } else if (curSchemeId == 1950098725946844160L) {
                //biz
                super.clickFreshGridContainer();
            }
        } else if (USERGROUP.equals(name)) {
            //参与人(只在admin入口生效）
            Long userGroupId = getModel().getDataEntity().getLong(USERGROUP);
            // -1 is the "unlimited" combo item built in getComboItems, so it is cached and
            // refreshed without a membership check.
            if (userGroupId == -1) {
                getPageCache().put("usergroupid", String.valueOf(userGroupId));
                super.clickFreshGridContainer();
                return;
            }
            DynamicObject[] groups = getGroupDyns(orgId, userId);
            Set<Long> groupIdSet = Arrays.stream(groups).map(dd -> dd.getLong("id")).collect(Collectors.toSet());
            // A group id outside the user's permitted groups for this center shows the error page.
            // The teamleader message applies when getGroupQFilter cached isOpenTeamleader as true.
            if (!groupIdSet.contains(userGroupId)) {
                String errormsg = ResManager.loadKDString("无该用户组权限，请检查数据。", "HstcAppHomePlugin_9", "ssc-hstc-formplugin", new Object[0]);
                boolean isOpenTeamleader = Boolean.parseBoolean(getPageCache().get("isOpenTeamleader"));
                if (isOpenTeamleader) {
                    errormsg = ResManager.loadKDString("无该用户组的组长权限。", "HstcAppHomePlugin_10", "ssc-hstc-formplugin", new Object[0]);
                }
                //跳转到hstc_errorpage
                showForm(this.getView(), errormsg);
                getView().setVisible(Boolean.TRUE, new String[]{"flexerrorpageap"});
                getView().setVisible(Boolean.FALSE, new String[]{"flexgridcontainerap"});
            } else {
                getView().setVisible(Boolean.FALSE, new String[]{"flexerrorpageap"});
                getView().setVisible(Boolean.TRUE, new String[]{"flexgridcontainerap"});
                getPageCache().put("usergroupid", String.valueOf(userGroupId));
                super.clickFreshGridContainer();
            }
        } else if (USERGROUPS.equals(name)) {
            // Clearing the multi-select is refused: the old value is put back inside
            // beginInit/endInit and nothing is refreshed.
            Object newValue = args.getChangeSet()[0].getNewValue();
            if (ObjectUtils.isEmpty(newValue)) {
                getModel().beginInit();
                getModel().setValue(USERGROUPS, args.getChangeSet()[0].getOldValue());
                getModel().endInit();
                return;
            }
            DynamicObjectCollection usergroups = getModel().getDataEntity().getDynamicObjectCollection(USERGROUPS);
            // Rows with no group map to 0; the list is cached in toString form, e.g. ids 11 and 12
            // give "[11, 12]".
            List<Long> ids = (usergroups == null) ? new ArrayList<>(0) : usergroups.stream().map(dy -> {
                DynamicObject usergroup = dy.getDynamicObject("fbasedataid");
                return usergroup == null ? 0L : usergroup.getLong("id");
            }).collect(Collectors.toList());
            getPageCache().put("userGroupIdsSelected", String.valueOf(ids));
            super.clickFreshGridContainer();
        } else if (TASKBILLCLASSIFY.equals(name)) {
            DynamicObject taskbillClassifyDy = getModel().getDataEntity().getDynamicObject(TASKBILLCLASSIFY);
            if (taskbillClassifyDy != null) {
                // The chosen classify and its sub-classifies are cached as a JSON set; clearing
                // the field caches an empty string so the grid drops the filter.
                Set<Long> taskbillClassifyIds = TaskBillClassifyService.getInstance().getAllSubIds(taskbillClassifyDy.getLong("id"));
                LOG.info("taskbillClassifyIds  size: {}", taskbillClassifyIds.size());
                String taskbillClassifyIdSetStr = SerializationUtils.toJsonString(taskbillClassifyIds);
                getPageCache().put("taskbillclassifyidset", taskbillClassifyIdSetStr);
            } else {
                getPageCache().put("taskbillclassifyidset", "");
            }
            super.clickFreshGridContainer();
        }
    }

    /**
     * Empties the classify field and its cached id set, then redraws the control so the cleared
     * value shows.
     */
    private void cleanTaskbillClassify() {
        getModel().beginInit();
        getModel().setValue(TASKBILLCLASSIFY, "");
        getModel().endInit();
        getPageCache().put("taskbillclassifyidset", "");
        this.getView().updateView(TASKBILLCLASSIFY);
    }


    /**
     * Reloads the groups for orgId and shows either the error page or the grid; the grid is
     * refreshed only when isFreshGridContainer is true, which lets callers that load the scheme
     * afterwards avoid a second refresh.
     */
    private void checkGroup(Long orgId, Long userId, boolean isFreshGridContainer) {
        boolean hasGroup = setGroup(orgId, userId);
        if (!hasGroup) {
            String errormsg = ResManager.loadKDString("该共享中心下的用户组为空，请检查数据。", "HstcAppHomePlugin_4", "ssc-hstc-formplugin", new Object[0]);
            // isOpenTeamleader was cached by getGroupQFilter during setGroup, so the message
            // matches the filter just applied.
            boolean isOpenTeamleader = Boolean.parseBoolean(getPageCache().get("isOpenTeamleader"));
            if (isOpenTeamleader) {
                errormsg = ResManager.loadKDString("无用户组的组长权限。", "HstcAppHomePlugin_8", "ssc-hstc-formplugin", new Object[0]);
            }
            //跳转到hstc_errorpage
            showForm(this.getView(), errormsg);
            getView().setVisible(Boolean.TRUE, new String[]{"flexerrorpageap"});
            getView().setVisible(Boolean.FALSE, new String[]{"flexgridcontainerap"});
        } else {
            getView().setVisible(Boolean.FALSE, new String[]{"flexerrorpageap"});
            getView().setVisible(Boolean.TRUE, new String[]{"flexgridcontainerap"});
            if (isFreshGridContainer) {
                super.clickFreshGridContainer();
            }
        }

    }

    /**
     * Caches the permitted group ids, selects all of them in usergroups, and rebuilds the
     * usergroup combo. Returns false when the combo exists and has no items, or when a user
     * without super-user rights has no groups.
     */
    boolean setGroup(Long orgId, Long userId) {
        boolean hasGroup = true;
        DynamicObject[] groups = getGroupDyns(orgId, userId);
        Set<Long> groupIdSet = Arrays.stream(groups).map(dd -> dd.getLong("id")).collect(Collectors.toSet());
        String groupIdSetStr = SerializationUtils.toJsonString(groupIdSet);
        getPageCache().put("usergroupidset", groupIdSetStr);
        // Selecting every permitted group means the multi-select starts unfiltered within the
        // user's rights.
        getModel().setValue(USERGROUPS, groupIdSet.toArray());
        getPageCache().put("userGroupIdsSelected", groupIdSetStr);


        List<ComboItem> comboItems = getComboItems(groups);
        ComboEdit combo = getControl(USERGROUP);
        if (combo != null) {
            // With groups, e.g. ids 11 and 12, the combo items are "-1", "11", "12", so the first
            // item and the default value is always "-1".
            if (!comboItems.isEmpty()) {
                combo.setComboItems(comboItems);
                String value = comboItems.get(0).getValue();
                getModel().beginInit();
                getModel().setValue(USERGROUP, value);
                getModel().endInit();
                this.getView().updateView(USERGROUP);
                getPageCache().put("usergroupid", value);
            } else {
                getModel().beginInit();
                getModel().setValue(USERGROUP, "");
                getModel().endInit();
                getPageCache().put("usergroupid", "");
                combo.setComboItems(null);
                hasGroup = false;
            }
        }
        // isSysAdminAndAllRight was cached by getGroupQFilter during getGroupDyns above, so it
        // reflects this user and center.
        if (!Boolean.parseBoolean(getPageCache().get("isSysAdminAndAllRight")) && groupIdSet.isEmpty()) {
            hasGroup = false;
        }
        return hasGroup;
    }

    /**
     * Loads only the id and name of task_usergroup rows that pass getGroupQFilter.
     */
    private DynamicObject[] getGroupDyns(Long orgId, Long userId) {
        QFilter qFilter = getGroupQFilter(orgId, userId);
        DynamicObject[] groups = BusinessDataServiceHelper.load("task_usergroup", "id,name", new QFilter[]{
                qFilter
        });
        return groups;
    }

    /**
     * Builds the group filter and, as a side effect, caches isSysAdminAndAllRight and
     * isOpenTeamleader that setGroup, checkGroup and propertyChanged read later.
     */
    private QFilter getGroupQFilter(Long orgId, Long userId) {
        boolean ifShowLeaderHomePage = ObjectUtils.getBooleanValOfObject(getPageCache().get(IFSHOW_LEADERHOMEPAGE));
        QFilter qFilter = new QFilter("createorg", QCP.equals, orgId);
        // Super users skip every membership condition and see all enabled groups of the center.
        boolean isSysAdminAndAllRight = PermissionServiceHelper.isSuperUser(userId);
        getPageCache().put("isSysAdminAndAllRight", String.valueOf(isSysAdminAndAllRight));
        // isOpenTeamleader is true when checkUserGroupIsolation returns false for this user and
        // center.
        boolean isOpenTeamleader = !AppHomeService.getInstance().checkUserGroupIsolation(RequestContext.getOrCreate().getCurrUserId(), orgId);
        getPageCache().put("isOpenTeamleader", String.valueOf(isOpenTeamleader));
        //获取实体
        MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType("task_usergroup");
        // isgroup exists only when task_usergroup has hierarchy fields, and decides whether parent
        // links and the isgroup filter apply.
        boolean ifLevelGroup = dataEntityType.getProperty("isgroup") != null;

        // Biz entry: groups with the user as a member. Leader entry with teamleader on: groups the
        // user leads, plus children of groups from getLevelGroupIdsForLeader. Leader entry with
        // teamleader off: every group of the center.
        if (!isSysAdminAndAllRight) {
            if (!ifShowLeaderHomePage) {
                //biz 入口
                qFilter.and("entryentity.userfield", QCP.equals, userId);
            } else {
                if (isOpenTeamleader) {
                    // Led groups and their children are one nested condition, so the OR stays
                    // inside it and the center, enable and isgroup conditions bind to both.
                    QFilter leaderFilter = new QFilter("entryentity.userfield", QCP.equals, userId);
                    leaderFilter.and("entryentity.teamleader", QCP.equals, true);
                    //上级用户的数据权限包含下级用户组的数据权限
                    if (ifLevelGroup) {
                        List<Long> levelGroupIds = UserGroupService.getInstance().getLevelGroupIdsForLeader(orgId, userId);
                        if (ObjectUtils.isNotEmpty(levelGroupIds)) {
                            leaderFilter.or("parent", QCP.in, levelGroupIds);
                        }
                    }
                    qFilter.and(leaderFilter);
                }
            }
        }
        // Only enabled groups are kept, and with hierarchy fields only rows whose isgroup is "0".
        qFilter.and("enable", QCP.equals, "1");
        if (dataEntityType.getProperty("isgroup") != null) {
            qFilter.and("isgroup", QCP.equals, "0");
        }
        return qFilter;
    }


    /**
     * Returns an empty list for null or empty input, otherwise the "unlimited" item followed by
     * one item per group in load order.
     */
    private List<ComboItem> getComboItems(DynamicObject[] items) {
        List<ComboItem> list = new ArrayList<>(10);
        if (items != null && items.length > 0) {
            ComboItem unLimitedItem = new ComboItem();
            unLimitedItem.setCaption(
                    new LocaleString(ResManager.loadKDString("不限", "HstcAppHomePlugin_3",
                            "ssc-hstc-formplugin", new Object[0])));
            // -1 is the value propertyChanged treats as "all groups".
            unLimitedItem.setValue("-1");
            list.add(unLimitedItem);
            for (DynamicObject item : items) {
                ComboItem citem = new ComboItem();
                citem.setCaption(new LocaleString(item.getLocaleString("name") + ""));
                citem.setValue(item.get("id") + "");
                list.add(citem);
            }
        }
        return list;
    }


    /**
     * Loads hstc_errorpage with the message into the flexerrorpageap container; callers then show
     * that container and hide the grid.
     */
    public static void showForm(IFormView view, String errormsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("formId", "hstc_errorpage");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(map);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("flexerrorpageap");
        showParameter.setCustomParam("errormsg", errormsg);
        showParameter.setHasRight(true);
        view.showForm(showParameter);
    }

    /**
     * Same error form, but placed in appmiantab so it covers the main tab, used when the user has
     * no home page right at all.
     */
    public static void noHasPermShowForm(IFormView view, String errormsg) {
        Map<String, Object> map = new HashMap<>();
        map.put("formId", "hstc_errorpage");
        FormShowParameter showParameter = FormShowParameter.createFormShowParameter(map);
        showParameter.getOpenStyle().setShowType(ShowType.InContainer);
        showParameter.getOpenStyle().setTargetKey("appmiantab");
        showParameter.setCustomParam("errormsg", errormsg);
        showParameter.setHasRight(true);
        view.showForm(showParameter);
    }

    /**
     * For hstc_apphome the entity name follows the cached scheme, so sharing and lookups use the
     * business or admin entity; before a scheme is cached, or for other forms, the model's own
     * name is used.
     */
    private String getEntityName() {
        String entityName = getModel().getDataEntityType().getName();
        if ("hstc_apphome".equals(entityName)) {
            long curSchemeId = ObjectUtils.getLongValOfObject(getPageCache().get(PGCACHE_CURRENTSCHEME));
            if (curSchemeId == 1950101676992029696L) {
                entityName = "hstc_apphomeadmin";//管理员
            } else if (curSchemeId == 1950098725946844160L) {
                entityName = "hstc_apphomebiz";//业务
            }
        }
        return entityName;
    }
}
