/*
 * Subclass of Gson's TypeToken that adds no members of its own.
 */
package org.telreria.core.commons.database.orm

import com.google.gson.reflect.TypeToken

class TableJsonTypeToken<T> : TypeToken<T>() {

}
