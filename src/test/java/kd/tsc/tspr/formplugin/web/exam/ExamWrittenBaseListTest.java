/*
 * Tests the written exam list of a file and checks the row order, which rows are left out and the
 * display cells.
 */
package kd.tsc.tspr.formplugin.web.exam;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;

class ExamWrittenBaseListTest extends ExamTestBase {
    /**
     * Returns the primary keys in displayed row order; the other exam list tests reuse it.
     */
    static List<Object> ids(ListView list) { return list.getRows().stream().map(DynamicObject::getPkValue).collect(Collectors.toList()); }

    @Test
    void showsTheFilesLiveWrittenExamsNewestFirstWithPlainScoresAndStatus() {
        DynamicObject file = file();
        long older = exam("tspr_examwritten", file, "1", 1, 1, "score", new BigDecimal("85.50"));
        long newest = exam("tspr_examwritten", file, "1", 3, 1, "score", new BigDecimal("90.00"));
        long laterCreated = exam("tspr_examwritten", file, "1", 1, 2, "score", new BigDecimal("70"));
        // Left out of the list are a deleted exam, an exam of type "2" and an exam of another
        // file.
        exam("tspr_examwritten", file, "1", 4, 1, "isdeleted", true);
        exam("tspr_examwritten", file, "2", 4, 1);
        exam("tspr_examwritten", file(), "1", 4, 1);
        ListShowParameter parameter = param(new ListShowParameter(), "tspr_examwrittenlist", "appFileId", file.getPkValue());
        parameter.setStatus(OperationStatus.VIEW);
        parent.showForm(parameter);
        ListView list = (ListView) parent.child("tspr_examwrittenlist");

        // The newest exam day comes first. older and laterCreated share a day, and the later
        // createtime sorts first.
        assertEquals(List.of(newest, laterCreated, older), ids(list));
        // Scores drop trailing zeros, so 85.50 shows as "85.5" and 90.00 as "90"; showstatus
        // echoes the list's VIEW status.
        assertEquals(List.of(Map.of("scoreshow", "90", "showstatus", "VIEW"), Map.of("scoreshow", "70", "showstatus", "VIEW"),
                Map.of("scoreshow", "85.5", "showstatus", "VIEW")), list.getCells());
    }
}
