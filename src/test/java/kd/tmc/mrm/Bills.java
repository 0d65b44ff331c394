/*
 * The host's part for the example and the tests: builds bills, saves them in the store and runs
 * a validator over bills as a save or delete operation would.
 */
package kd.tmc.mrm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;

public class Bills {

    /** A bill of the entity, with property names and values given in pairs. */
    public static DynamicObject bill(String entityName, Object... namesAndValues) {
        return fill(new DynamicObject(entityName), namesAndValues);
    }

    /** The same bill, saved in the store. */
    public static DynamicObject saved(String entityName, Object... namesAndValues) {
        DynamicObject bill = bill(entityName, namesAndValues);
        SaveServiceHelper.save(new DynamicObject[] {bill});
        return bill;
    }

    /** Appends a row to the bill's entry. */
    public static DynamicObject row(DynamicObject bill, String entryName, Object... namesAndValues) {
        return fill(bill.getDynamicObjectCollection(entryName).addNew(), namesAndValues);
    }

    private static DynamicObject fill(DynamicObject object, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            object.set((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return object;
    }

    /** Runs the validator over the bills; the messages it added, bill by bill. */
    public static List<List<String>> messages(AbstractTmcBizOppValidator validator, DynamicObject... bills) {
        List<ExtendedDataEntity> dataEntities = new ArrayList<>();
        for (DynamicObject bill : bills) {
            dataEntities.add(new ExtendedDataEntity(bill));
        }
        validator.validate(dataEntities.toArray(new ExtendedDataEntity[0]));
        List<List<String>> messages = new ArrayList<>();
        for (ExtendedDataEntity dataEntity : dataEntities) {
            messages.add(validator.getErrorMessages().getOrDefault(dataEntity, new ArrayList<>()));
        }
        return messages;
    }

    public static Date date(String yyyyMMdd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(yyyyMMdd);
        } catch (ParseException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
