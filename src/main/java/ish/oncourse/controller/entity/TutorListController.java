/*
 * Adds nothing to ContactListController and inherits all of its behaviour unchanged.
 */
package ish.oncourse.controller.entity;

public class TutorListController extends ContactListController {

}
