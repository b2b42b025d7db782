// Stand-in for the host platform's HR plug-in base class HRCoreBaseBillEdit.
package kd.hr.hbp.formplugin.web;

public abstract class HRCoreBaseBillEdit extends HRDataBaseEdit {
}
