/*
 * Tests the examination list, which shows the file's type "2" examinations without deleted ones,
 * newest exam day first, with a later createtime breaking ties.
 */
package kd.tsc.tspr.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.list.ListView;

class ExaminationListTest extends ExamTestBase {
    @Test
    void showsTheFilesLiveExaminationsNewestFirstWithStatus() {
        DynamicObject file = file();
        long older = exam("tssrm_examination", file, "2", 1, 1);
        long newest = exam("tssrm_examination", file, "2", 3, 1);
        long laterCreated = exam("tssrm_examination", file, "2", 1, 2);
        exam("tssrm_examination", file, "2", 4, 1, "isdeleted", true);
        exam("tssrm_examination", file, "1", 4, 1);
        exam("tssrm_examination", file(), "2", 4, 1);
        ListView list = list("tspr_examinationlist", file);

        assertEquals(List.of(newest, laterCreated, older), ExamWrittenBaseListTest.ids(list));
        // The list is opened without a status, and its cells carry only showstatus, here ADDNEW.
        assertEquals(Map.of("showstatus", "ADDNEW"), list.getCells().get(0));
    }
}
