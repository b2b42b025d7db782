// Stand-in for the host platform's custom control: the data sent to it, in order.
package kd.bos.ext.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;

public class CustomControl extends Control {
    private final List<Object> data = new ArrayList<>();

    public void setData(Object value) { data.add(value); }
    public List<Object> getData() { return data; }
}
