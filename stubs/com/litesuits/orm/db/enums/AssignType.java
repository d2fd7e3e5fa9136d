// Stands in for LiteOrm's AssignType: a key set by the object itself or by the database.
package com.litesuits.orm.db.enums;

public enum AssignType {
    BY_MYSELF, AUTO_INCREMENT
}
