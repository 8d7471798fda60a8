package viewcompat;

import java.lang.reflect.Field;

/** Reflected view fields, cached once found; none is looked up by the jobs here. */
public final class ViewFields {

    public static Field cachedField;
}
