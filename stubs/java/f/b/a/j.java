package f.b.a;

import java.util.ArrayList;

/**
 * Stand-in for a SOAP client library's object (no registry serves the library): a named element
 * in a namespace with its properties in order, each a nested j or the element's text.
 */
public class j {

    public String namespace;
    public String name;
    public ArrayList<String> names = new ArrayList<>();
    public ArrayList<Object> values = new ArrayList<>();

    public j(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a property. */
    public void b(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    /** The first property of that name: a nested j, or its text ("" when empty). */
    public Object b(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("no property " + name + " in " + this.name);
        }
        return values.get(index);
    }

    /** The property at that index. */
    public Object a(int index) {
        return values.get(index);
    }

    /** The number of properties. */
    public int b() {
        return values.size();
    }
}
