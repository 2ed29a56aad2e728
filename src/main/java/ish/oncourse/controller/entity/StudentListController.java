/*
 * A contact list controller under its own type, with nothing changed.
 */
package ish.oncourse.controller.entity;

public class StudentListController extends ContactListController
{
}
