/*
 * Declares an empty class with no fields, constructor parameters or behaviour.
 */
package com.elvera.mugshot.bean.photo

class FairLevel
