package org.telreria.core.commons.database.orm

import com.google.gson.reflect.TypeToken

class TableJsonTypeClosure<T> : TypeToken<T>() {

}
