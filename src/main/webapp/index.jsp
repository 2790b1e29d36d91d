<%@ page contentType="text/html; charset=UTF-8" %>
<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<%-- Example page of the JSP tag library: tags of every group. Each component renders as a
     <div class="cabo-..."> carrying the attributes given here as data-* attributes, with its
     named children in data-cabo-slot divs. --%>
<% pageContext.setAttribute("userName", "Ada Lovelace"); %>
<html>
<head><title>Tag library example</title><ui:styleSheet/></head>
<body>
<ui:renderingContext id="pageContext"/>
<ui:document>
 <ui:pageLayout title="Order desk" quickLinksShown="true">
  <ui:corporateBranding><ui:image source="corp.gif" shortDesc="Example Corp" borderWidth="0"/></ui:corporateBranding>
  <ui:productBranding><ui:styledText text="Order desk"/></ui:productBranding>
  <ui:globalButtons>
   <ui:globalButtonBar><ui:button text="Help" destination="help.html"/><ui:button text="Logout"/></ui:globalButtonBar>
  </ui:globalButtons>
  <ui:tabs><ui:globalHeader text="Orders" selectedIndex="0"><ui:link text="Open"/><ui:link text="Closed"/></ui:globalHeader></ui:tabs>
  <ui:location>
   <ui:breadCrumbs orientation="horizontal"><ui:link text="Home" destination="index.jsp"/><ui:link text="Orders"/></ui:breadCrumbs>
  </ui:location>
  <ui:start>
   <ui:sideNav selectedIndex="0"><ui:link text="New order"/><ui:link text="Search"/></ui:sideNav>
  </ui:start>
  <ui:contents>
   <ui:messageBox messageType="info" message="Welcome back">
    <ui:styledText textBinding="userName" styleClass="user"/>
   </ui:messageBox>
   <ui:train selectedIndex="1"><ui:link text="Customer"/><ui:link text="Items"/><ui:link text="Confirm"/></ui:train>
   <ui:header text="New order" size="1">
    <ui:form name="order" method="post" destination="index.jsp">
     <ui:labeledFieldLayout columns="2">
      <ui:textInput name="quantity" columns="4" text="1" required="yes">
       <ui:onBlur><ui:decimalValidater/></ui:onBlur>
       <ui:onSubmit><ui:regExpValidater pattern="[0-9]+"/></ui:onSubmit>
      </ui:textInput>
      <ui:dateField name="due"><ui:onBlur><ui:dateValidater pattern="yyyy-MM-dd"/></ui:onBlur></ui:dateField>
      <ui:lovField name="customer" destination="customers.jsp"/>
      <ui:checkBox name="gift" text="Gift wrap" value="yes"/>
      <ui:radioGroup id="shipping" name="shipping" selectedValue="air">
       <ui:radioButton text="Air" value="air"/><ui:radioButton text="Sea" value="sea"/>
      </ui:radioGroup>
      <ui:choice name="color" selectedIndex="0"/>
      <ui:list name="sizes" multiple="true" size="3"/>
      <ui:shuttle name="extras" reorderable="true"><ui:styledText text="Insurance"/></ui:shuttle>
     </ui:labeledFieldLayout>
     <ui:formValue name="step" value="2"/>
     <ui:pageButtonBar><ui:submitButton name="save" label="Save"/><ui:resetButton label="Clear"/></ui:pageButtonBar>
    </ui:form>
   </ui:header>
   <ui:header text="Order lines" size="2">
    <ui:table name="lines" text="Order lines" width="100%" blockSize="10">
     <ui:singleSelection text="Select a line" selectedIndex="0"/>
     <ui:column id="itemColumn"/>
     <ui:columnHeader><ui:sortableTableHeader sortable="ascending" value="item" prompt="Item"/></ui:columnHeader>
     <ui:tableDetail><ui:styledText text="Shipped in one box"/></ui:tableDetail>
     <ui:totalRow text="Total" readOnly="true"/>
     <ui:addTableRow text="Add a line" rows="1"/>
    </ui:table>
    <ui:navigationBar name="linePager" minValue="1" maxValue="40" value="1" blockSize="10"/>
   </ui:header>
   <ui:stackLayout>
    <ui:inlineMessage prompt="Credit" message="Limit reached" messageType="warning" tip="Ask sales"/>
    <ui:messagePrompt prompt="Notes" messageType="info"/>
    <ui:messageStyledText prompt="Status" messageType="info" VAlign="top"/>
    <ui:rawText><em>Prices include tax.</em></ui:rawText>
   </ui:stackLayout>
   <ui:tableLayout HAlign="center" borderWidth="0">
    <ui:rowLayout><ui:cellFormat columnSpan="2"><ui:separator/></ui:cellFormat></ui:rowLayout>
   </ui:tableLayout>
   <ui:hideShow id="more" undisclosedText="More" disclosedText="Less"><ui:styledText text="Details"/></ui:hideShow>
   <ui:dataScope id="orderScope"><ui:styledText text="In a data scope"/></ui:dataScope>
  </ui:contents>
  <ui:contentFooter><ui:quickLinks/></ui:contentFooter>
  <ui:copyRight><ui:styledText text="Copyright 2026 Example"/></ui:copyRight>
  <ui:privacy><ui:link text="Privacy" destination="privacy.html"/></ui:privacy>
  <ui:bottom><ui:footer><ui:link text="Contact"/></ui:footer></ui:bottom>
 </ui:pageLayout>
</ui:document>
</body>
</html>
