/*
 * Member-less marker annotation tagging fields in ParamRespOrderInfo.
 */
package lime.taxi.taxiclient.webAPIv2;

@interface RemoveInNewProtocolVersion {
}
