// Stand-in for the host platform's HR plug-in base class HRCoreBaseList.
package kd.hr.hbp.formplugin.web;

public abstract class HRCoreBaseList extends HRDataBaseList {
}
