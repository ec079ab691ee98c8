/*
 * Operations on income-proof bills (hcss_incomeproofhandle) that need a permission item, mapped to
 * that permission item's id. The income-proof task list and detail page check the current user's
 * role for a mapped operation before running it; operations not in the map are not checked.
 */
package kd.ssc.hstc.common.constant;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class HCSSMappingConstant {

    /** 操作标识 -> 权限项ID */
    public static final Map<String, String> HCSS_PERMISSIN_MAP;

    static {
        Map<String, String> map = new HashMap<>(8);
        // 出具
        map.put("issued", "hcss_permitem_issued");
        // 下载附件
        map.put("downcustomatt", "hcss_permitem_downcustomatt");
        // 重新签章
        map.put("resign", "hcss_permitem_resign");
        // 修改
        map.put("modify", "hcss_permitem_modify");
        // 保存
        map.put("saveincomeinfo", "hcss_permitem_modify");
        // 确认提交
        map.put("firmcommit", "hcss_permitem_firmcommit");
        HCSS_PERMISSIN_MAP = Collections.unmodifiableMap(map);
    }

    private HCSSMappingConstant() {
    }
}
