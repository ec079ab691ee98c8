// Stand-in for the host platform: date range edit over two date fields of the model.
package kd.bos.form.field;

import java.util.Date;

/** Metadata options "startDateFieldKey" / "endDateFieldKey" (defaults "startdate" / "enddate"). */
public class DateRangeEdit extends FieldEdit {
    public String getStartDateFieldKey() {
        return getOptionString("startDateFieldKey", "startdate");
    }

    public String getEndDateFieldKey() {
        return getOptionString("endDateFieldKey", "enddate");
    }

    public void setMaxDate(Date maxDate) {
    }
}
