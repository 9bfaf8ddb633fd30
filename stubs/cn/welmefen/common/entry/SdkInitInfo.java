/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.entry;

import cn.welmefen.common.util.MetaDataUtil;

public class SdkInitInfo {
    private final MetaDataUtil metaDataUtil;

    public SdkInitInfo(MetaDataUtil metaDataUtil) {
        this.metaDataUtil = metaDataUtil;
    }

    public MetaDataUtil getMetaDataUtil() {
        return metaDataUtil;
    }
}
