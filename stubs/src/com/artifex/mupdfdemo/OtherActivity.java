// Stand-in for the MuPDF viewer (not served here: its renderer is native code that is not rebuilt).
// The viewer MeetingReportActivity opens reports in: the same stand-in view as MuPDFActivity.
package com.artifex.mupdfdemo;

public class OtherActivity extends MuPDFActivity {
}
