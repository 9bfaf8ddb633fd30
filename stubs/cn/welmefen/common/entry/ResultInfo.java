/*
 * Stand-in for the aggregator program's API (not available here): only the members that the
 * DeepseaSdkAdapter plug-in and the host example use.
 */
package cn.welmefen.common.entry;

public class ResultInfo {
}
