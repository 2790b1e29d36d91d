<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<% pageContext.setAttribute("customerName", "Ada Lovelace"); %>
<ui:stackLayout>
 <ui:messageBox messageType="error" message="Save failed"><ui:link text="Retry"/></ui:messageBox>
 <ui:inlineMessage prompt="Amount" message="Too high" messageType="warning" tip="max 10"/>
 <ui:messagePrompt prompt="Name" messageType="info" required="yes"/>
 <ui:messageStyledText prompt="Status" messageType="info" VAlign="top"/>
 <ui:styledText textBinding="customerName" styleClass="strong"/>
 <ui:rawText><b>raw & bold</b></ui:rawText>
 <ui:rawText text="<i>raw text</i>"/>
</ui:stackLayout>
