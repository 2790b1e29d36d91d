<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<html><head><ui:styleSheet/></head><body>
<ui:renderingContext id="ctx"/>
<ui:dataScope id="scope"><ui:styledText text="scoped"/></ui:dataScope>
<p>context: <%= request.getAttribute("ctx") != null %>, scope: <%= pageContext.getAttribute("scope") != null %></p>
</body></html>
