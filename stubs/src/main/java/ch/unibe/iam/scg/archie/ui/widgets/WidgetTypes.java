// Stand-in for the statistics framework's widget kinds of a provider property.
package ch.unibe.iam.scg.archie.ui.widgets;

public enum WidgetTypes {
	BUTTON_CHECKBOX, TEXT_DATE, COMBO, VENDOR
}
