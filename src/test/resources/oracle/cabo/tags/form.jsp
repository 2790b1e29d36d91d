<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<ui:form name="order" method="post" destination="save.jsp" onSubmit="return check()">
 <ui:textInput name="qty" columns="4" required="yes" text="1">
  <ui:onBlur><ui:decimalValidater/></ui:onBlur>
  <ui:onSubmit><ui:regExpValidater pattern="[0-9]+"/></ui:onSubmit>
 </ui:textInput>
 <ui:dateField name="due" text="2026-12-24"><ui:onBlur><ui:dateValidater pattern="yyyy-MM-dd"/></ui:onBlur></ui:dateField>
 <ui:lovField name="customer" destination="customers.jsp"/>
 <ui:checkBox name="gift" text="Gift wrap" checked="true" value="y"/>
 <ui:radioGroup id="shipGroup" name="ship" selectedValue="air">
  <ui:radioButton text="Air" value="air"/>
  <ui:radioButton text="Sea" value="sea"/>
 </ui:radioGroup>
 <ui:choice name="color" selectedIndex="1"/>
 <ui:list name="sizes" multiple="true" size="3"/>
 <ui:shuttle name="items" reorderable="true"><ui:styledText text="apple"/></ui:shuttle>
 <ui:submitButton name="go" label="Save" value="save"/>
 <ui:resetButton label="Clear"/>
</ui:form>
