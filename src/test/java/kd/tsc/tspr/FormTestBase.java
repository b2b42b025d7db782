package kd.tsc.tspr;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** Empties the store before each test and seeds rows and show parameters as a caller would. */
public abstract class FormTestBase {
    @BeforeEach
    void resetStore() {
        HRBaseServiceHelper.clearAll();
        RequestContext.get().setCurrUserId(0L);
    }

    /** Saves a row of the entity with the given property/value pairs. */
    public static DynamicObject row(String entity, Object... keyValues) {
        HRBaseServiceHelper store = new HRBaseServiceHelper(entity);
        DynamicObject row = store.generateEmptyDynamicObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.set((String) keyValues[i], keyValues[i + 1]);
        }
        store.saveOne(row);
        return row;
    }

    /** The show parameter of the form with the given custom parameter/value pairs. */
    public static <T extends FormShowParameter> T param(T parameter, String formId, Object... customParams) {
        parameter.setFormId(formId);
        for (int i = 0; i < customParams.length; i += 2) {
            parameter.setCustomParam((String) customParams[i], customParams[i + 1]);
        }
        return parameter;
    }
}
