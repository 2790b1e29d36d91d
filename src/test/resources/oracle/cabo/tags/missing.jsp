<%@ taglib uri="urn:oracle.cabo.tags" prefix="ui" %>
<ui:dataScope><ui:styledText text="no id"/></ui:dataScope>
