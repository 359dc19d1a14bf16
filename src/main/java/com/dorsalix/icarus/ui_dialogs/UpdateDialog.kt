/*
 * Declares an empty UpdateDialog class with no members, constructor parameters or behaviour.
 */
package com.dorsalix.icarus.ui_dialogs

class UpdateDialog
