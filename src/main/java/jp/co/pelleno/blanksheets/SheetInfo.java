/*
 * Plain holder for one sheet: sequence number, text and update time.
 */
package jp.co.pelleno.blanksheets;

public class SheetInfo {
    public int seqNum;
    public String text;
    public long updatedatetime;
}
